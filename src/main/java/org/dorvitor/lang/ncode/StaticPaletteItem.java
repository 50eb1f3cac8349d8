/*
 * Describes a built-in palette entry with fixed metadata. The constructor builds endpoint metadata
 * with a name, a description and at most one sourced argument, and wraps it with the hard-wired
 * inputs. Setters add a literal's starting value and validator, a CSS class, an icon name and
 * documentation after construction. serializeTo writes the entry for the editor, and input and
 * value checks go through the wrapper and the validator.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.lang.ncode.editor.IValueValidator;
import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.meta.impl.SourcedArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;

/**
 * A palette item of the language itself: a literal, an argument, the response, dereference or a
 * comment. It has at most one input; a literal has a starting value and a validator for it.
 */
public class StaticPaletteItem
implements PaletteRepresentation.IPaletteItem {
	private final String mId;
	private final int mOrder;
	private final Class mOutputType;
	private final EndpointMetaWrapper mMeta;

	/**
	 * Null until setValue is called; while it is null, no value is serialized and validateValue
	 * accepts every value.
	 */
	private IValueValidator mValidator;
	private String mValue;
	private String mCSSClass;
	private String mIcon;
	private String mDocumentation;

	public StaticPaletteItem(final String aId, final int aOrder, final String aName, final Class aOutputType, final String aInputName,
			final Class aInputType, final String aDescription, final OrderedCheapMultiStringMap aHardWiredInputs) {
		mId = aId;
		mOrder = aOrder;
		mOutputType = aOutputType;
		final EndpointMetaBuilder emb = new EndpointMetaBuilder();
		emb.setName(aName);
		emb.setDescription(aDescription);
		if ( aInputName != null ) {
			// The argument has no default, so validateInputs reports it as missing unless an input
			// names it or it is hard-wired.
			emb.addArgument(new SourcedArgumentMetaImpl(aInputName, null, null, new Class[]{aInputType}));
		}
		mMeta = new EndpointMetaWrapper(emb.getMeta(null), aHardWiredInputs, null);
	}

	public void setValue(final IValueValidator aValidator, final String aValue) {
		mValidator = aValidator;
		mValue = aValue;
	}

	public void setCSSClass(final String aCSSClass) {
		mCSSClass = aCSSClass;
	}

	public void setIcon(final String aIcon) {
		mIcon = aIcon;
	}

	public void setDocumentation(final String aDocumentation) {
		mDocumentation = aDocumentation;
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public String getEndpointId() {
		return mId;
	}

	@Override
	public String getPaletteId() {
		// The same id serves as both the endpoint id and the palette id, so a lookup by palette id
		// finds this item under its own identifier.
		return mId;
	}

	@Override
	public void serializeTo(final HDSBuilder b) {
		b.pushNode("endpoint");
		b.addNode("id", mId);
		b.addNode("eid", mId);
		b.addNode("name", mMeta.getMeta().getName());
		b.addNode("desc", mMeta.getMeta().getDescription());
		// The value is written only when a validator is set, so setValue must be called before
		// serialization for a value to appear.
		if ( mValidator != null ) {
			b.addNode("value", mValue);
		}
		if ( mCSSClass != null ) {
			b.addNode("cssClass", mCSSClass);
		}
		if ( mIcon != null ) {
			b.addNode("icon", mIcon);
		}
		// Adds the i__A list of the arguments that are not hard-wired.
		b.importChildren(mMeta.getInitialArgs());
		b.pushNode("output");
		// With no output type, the output node is still written, but empty.
		if ( mOutputType != null ) {
			b.pushNode("response");
			b.addNode("t", IEndpointArgumentMeta.ArgumentType.REPRESENTATION.name());
			b.addNode("s", mOutputType.getName());
			b.popNode();
		}
		b.popNode();
		b.popNode();
	}

	@Override
	public IHDSNode validateInputs(final IHDSNode aInputs, final INKFRequestContext aContext) throws Exception {
		return mMeta.validateInputs(aInputs, aContext.getKernelContext().getKernel().getLogger());
	}

	@Override
	public IBinaryStreamRepresentation getIcon(final INKFRequestContext aContext) {
		// Icons are given by name in serializeTo; this item has no binary icon.
		return null;
	}

	@Override
	public IHDSNode validateValue(final String aValue) {
		return mValidator == null ? IValueValidator.VALID : mValidator.validate(aValue);
	}

	@Override
	public OrderedCheapMultiStringMap getHardWiredInputs() {
		return mMeta.getHardWiredArgs();
	}

	@Override
	public IEndpointArgumentMeta.ArgumentType getInputType(final String aInputName) {
		// Every input, whatever its name, is reported as a representation, so none is marked as a
		// value.
		return IEndpointArgumentMeta.ArgumentType.REPRESENTATION;
	}

	@Override
	public String getDocumentation() {
		return mDocumentation;
	}
}
