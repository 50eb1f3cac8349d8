/*
 * Pairs endpoint metadata with the arguments that a palette item fixes in advance, so the editor
 * is offered and checked only on the rest. getInitialArgs lists the remaining arguments as HDS,
 * and validateInputs reports which required ones the editor's inputs leave unset. Both skip any
 * argument whose name is in the hard-wired map.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.container.IMessages;
import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSPredicateFactory;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;

/**
 * An endpoint's metadata together with the arguments that its palette item hard-wires.
 */
public class EndpointMetaWrapper {
	private final IEndpointMeta mMeta;
	private final OrderedCheapMultiStringMap mHardWiredArgs;

	public EndpointMetaWrapper(final IEndpointMeta aMeta, final OrderedCheapMultiStringMap aHardWiredArgs, final INKFRequestContext aContext) {
		mMeta = aMeta;
		mHardWiredArgs = aHardWiredArgs;
	}

	public IEndpointMeta getMeta() {
		return mMeta;
	}

	public OrderedCheapMultiStringMap getHardWiredArgs() {
		return mHardWiredArgs;
	}

	/**
	 * Compares aName with the first value of each entry, which holds the argument name; a null map
	 * means that nothing is hard-wired.
	 */
	private boolean isHardWired(final String aName) {
		for ( int i = 0; mHardWiredArgs != null && i < mHardWiredArgs.size(); i++ ) {
			if ( aName.equals(mHardWiredArgs.getValue1(i)) ) {
				return true;
			}
		}
		return false;
	}

	/** i__A/i/{n,t,s}: name, argument type and class of each argument that is not hard-wired. */
	public IHDSNode getInitialArgs() {
		final HDSBuilder b = new HDSBuilder();
		b.pushNode("i__A");
		for ( final IEndpointArgumentMeta arg : mMeta.getArguments() ) {
			if ( !isHardWired(arg.getName()) ) {
				b.pushNode("i");
				b.addNode("n", arg.getName());
				b.addNode("t", arg.getArgumentType().name());
				final Class[] classes = arg.getRepresentationClasses();
				// The first representation class stands for the argument; when none is declared,
				// java.lang.Object is used.
				b.addNode("s", classes != null && classes.length > 0 ? classes[0].getName() : "java.lang.Object");
				b.popNode();
			}
		}
		return b.getRoot();
	}

	/** valid is empty when an input (aInputs/i/n) names each required argument, else it names those missing. */
	public IHDSNode validateInputs(final IHDSNode aInputs, final IMessages aMessages) {
		final StringBuilder sb = new StringBuilder();
		for ( final IEndpointArgumentMeta arg : mMeta.getArguments() ) {
			// An argument counts as required only when it has no default; a null aInputs leaves
			// every required argument missing.
			if ( arg.getDefault() == null && !isHardWired(arg.getName())
					&& (aInputs == null || !aInputs.getNodes("i").filter(HDSPredicateFactory.namedChildStringEquals("n", arg.getName())).iterator().hasNext()) ) {
				sb.append("Missing input: ").append(arg.getName()).append(". ");
			}
		}
		final HDSBuilder b = new HDSBuilder();
		// trim drops the trailing space, so missing arguments a and b give "Missing input: a.
		// Missing input: b.", and nothing missing gives an empty value.
		b.addNode("valid", sb.toString().trim());
		return b.getRoot();
	}
}
