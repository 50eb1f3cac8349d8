/*
 * Describes one logical endpoint as an item in an editor palette, built from the deployed-module
 * metadata of the endpoint id passed to the constructor. The constructor finds the endpoint's
 * metadata through its module hash, wraps it with the hardwired arguments and derives an icon
 * path. The setters then adjust the name, palette id, css class, dynamic flag, icon and extra
 * outputs, and take effect on the next serializeTo call. serializeTo writes everything as one
 * endpoint node, while input validation, hardwired inputs and input types are delegated to the
 * wrapped metadata.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.lang.ncode.editor.IValueValidator;
import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;
import org.dorvitor.urii.IIdentifier;

public class LogicalEndpointPaletteItem
implements PaletteRepresentation.IPaletteItem, Comparable<PaletteRepresentation.IPaletteItem> {
	private final int mOrder;

	private final EndpointMetaWrapper mEndpointMeta;
	private final String mEndpointId;
	
	private String mIcon;
	private IHDSNode mAdditionalOutputs;
	private boolean mDynamic;
	private String mName;
	/**
	 * Starts equal to the endpoint id and is what serializeTo emits as id; overrideId changes only
	 * this, so eid still names the real endpoint.
	 */
	private String mPaletteId;
	private String mClass;

	// used for full logical item
	public LogicalEndpointPaletteItem(final String aId, final OrderedCheapMultiStringMap aHardwiredArgs, final int aOrder, final IRepDeployedModules aModules,
			final INKFRequestContext aContext ) throws Exception {
		mEndpointId = aId;
		mPaletteId = aId;

		mOrder = aOrder;

		final String hash = aModules.hashForSpaceElement(mEndpointId);
		final IEndpointMeta meta = (IEndpointMeta)aModules.metadataForHash(hash);
		mEndpointMeta = new EndpointMetaWrapper(meta, aHardwiredArgs, aContext);

		final IIdentifier icon = mEndpointMeta.getMeta().getIcon();
		if ( icon != null ) {
			// The icon path keeps the hash up to and including its last slash: hash a/b/c with
			// icon x.png gives /tools/cr/a/b/x.png, and with no slash i is -1 and the prefix is
			// empty.
			final int i = hash.lastIndexOf('/');
			final String space = hash.substring(0,i+1);
			mIcon = "/tools/cr/" + space + icon.toString();
		} else {
			mIcon = null;
		}
	}

	public void setAdditionalOutputs( final IHDSNode aAdditionalOutputs ) {
		mAdditionalOutputs = aAdditionalOutputs;
	}

	public void setDynamic() {
		mDynamic = true;
	}

	public void setClass( final String aClass ) {
		mClass = aClass;
	}

	public void setIcon( final String aIcon ) {
		mIcon = aIcon;
	}

	public void overrideName( final String aName ) {
		mName = aName;
	}

	public void overrideId( final String aId ) {
		mPaletteId = aId;
	}

	@Override
	public int compareTo(final PaletteRepresentation.IPaletteItem o) {
		return getOrder() - o.getOrder();
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public String getEndpointId() {
		return mEndpointId;
	}

	@Override
	public String getPaletteId() {
		return mPaletteId;
	}

	@Override
	public void serializeTo(final HDSBuilder b) {
		b.pushNode("endpoint");
		b.addNode("id", mPaletteId);
		b.addNode("eid", mEndpointId);
		// A name set by overrideName wins over the metadata name.
		b.addNode("name", mName != null ? mName : mEndpointMeta.getMeta().getName());
		b.addNode("desc", mEndpointMeta.getMeta().getDescription());
		b.addNode("valid", false);
		if ( mDynamic ) {
			b.addNode("isDynamic", true);
		}
		if ( mClass != null ) {
			b.addNode("cssClass", mClass);
		}
		if ( mIcon != null ) {
			b.addNode("icon", mIcon);
		}

		// Initial argument nodes from the wrapper become direct children of the endpoint node,
		// placed ahead of the output node.
		b.importChildren(mEndpointMeta.getInitialArgs());

		b.pushNode("output");
		{
			b.pushNode("response");
			{
				b.addNode("t", IEndpointArgumentMeta.ArgumentType.REPRESENTATION.name());
				// Only the first declared response class names the response type; when no class is
				// declared, java.lang.Object is used.
				final Class[] rca = mEndpointMeta.getMeta().getResponseClasses();
				if ( rca != null && rca.length > 0 ) {
					b.addNode("s", rca[0].getName());
				} else {
					b.addNode("s", "java.lang.Object");
				}
			}
			b.popNode();
			// Extra outputs are imported as siblings of response inside the output node.
			if ( mAdditionalOutputs != null ) {
				b.importChildren(mAdditionalOutputs);
			}
		}
		b.popNode();
		b.popNode();
	}

	@Override
	public IHDSNode validateInputs(final IHDSNode aInputs, final INKFRequestContext aContext ) throws Exception {
		return mEndpointMeta.validateInputs(aInputs, aContext.getKernelContext().getKernel().getLogger());
	}

	@Override
	public IBinaryStreamRepresentation getIcon(final INKFRequestContext aContext) throws Exception {
		return null;
	}

	@Override
	public IHDSNode validateValue( final String aValue ) {
		// Accepts every value unconditionally.
		return IValueValidator.VALID;
	}

	@Override
	public OrderedCheapMultiStringMap getHardWiredInputs() {
		return mEndpointMeta.getHardWiredArgs();
	}
	
	@Override
	public IEndpointArgumentMeta.ArgumentType getInputType(final String aInputName) {
		// An input that MetadataUtils does not find in the endpoint's identifier is treated as a
		// representation argument.
		final IEndpointArgumentMeta meta = MetadataUtils.getEndpointIdentifierPart(mEndpointMeta.getMeta(), aInputName);
		if ( meta == null ) {
			return IEndpointArgumentMeta.ArgumentType.REPRESENTATION;
		}
		return meta.getArgumentType();
	}

	@Override
	public String getDocumentation() {
		return null;
	}
}
