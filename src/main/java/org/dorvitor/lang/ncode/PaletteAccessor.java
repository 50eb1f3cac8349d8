/*
 * Builds the editor palette for one ncode endpoint. The prototype is looked up by the hash in the
 * "entity" argument from the deployed module list. Its config supplies the fallback dynamic
 * imports and the space elements. Available palette spaces are filtered down to those in the
 * prototype's scope or named by a dynamic import, and those spaces populate a
 * PaletteRepresentation whose five groups are created first. Endpoint items for the config's
 * elements and a fixed set of static literal, I/O and builtin items are then added, and the
 * representation is returned as the response.
 */
package org.dorvitor.lang.ncode;

import java.util.Set;

import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.lang.ncode.editor.ValueValidatorFactory;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.IHDSPredicate;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.ISpaceWithIdentity;
import org.w3c.dom.Document;

public class PaletteAccessor extends StandardAccessorImpl
    {
    @Override
    public void onSource(INKFRequestContext aContext) throws Exception
        {
        //Find the ncode prototype for this endpoint
        String entityId = aContext.getThisRequest().getArgumentValue("entity");
        IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList",IRepDeployedModules.class);
        NCODEPrototype endpoint = (NCODEPrototype)modules.componentForHash(entityId);
        // A null lookup result is reported as the MSG_NCODE_NO_INSTANCE exception carrying the
        // entity id, rather than failing later on a null prototype.
        if (endpoint == null)
            {
            throw aContext.createFormattedException("EX_NCODE_RUNTIME", "MSG_NCODE_NO_INSTANCE", null, null, new Object[] {entityId});
            }

        NCODEConfig config = endpoint.getDataFlowConfig(aContext);

        //Filter the list of potential spaces appropriately
        AvailablePalettesRepresentation availablePalettes = (AvailablePalettesRepresentation)aContext.source("active:availablePalettes",AvailablePalettesRepresentation.class);
        IHDSNodeList allPaletteSpaces = availablePalettes.getSpaces();
        IHDSNode dynamicImports;
        // An explicit imports argument takes precedence over the dynamicImport list stored in the
        // prototype's raw config; the filter below also copes with a null value, treating it as no
        // imports.
        if(aContext.getThisRequest().argumentExists("imports"))
            {
            dynamicImports = (IHDSNode)aContext.source("arg:imports",IHDSNode.class);
            }
        else
            {
            IHDSNode hds = config.getRawConfig();
            dynamicImports = hds.getFirstNode("/cde/settings/dynamicImport__A");
            }

        // Declared final so the anonymous predicate can read it; the set is computed once and then
        // consulted for every palette node.
        final Set<ISpace> spaces = endpoint.findSpacesInScope(aContext, modules);

        // A palette node is kept when it matches a space in scope by id and version, or failing
        // that, a dynamic import by id alone; the id and version are read as strings and trimmed
        // before comparison.
        IHDSPredicate f = new IHDSPredicate() {
            @Override
            public boolean matches(IHDSNode aNode)
                {
                String spaceId = aNode.getFirstValue("id").toString().trim();
                String spaceVersion = aNode.getFirstValue("version").toString().trim();
                boolean result = false;

                for (ISpace space : spaces)
                    {
                    // Only spaces that expose an identity can be compared, and both identifier and
                    // version must equal the node's values, so the same space deployed at another
                    // version does not count here.
                    if (space instanceof ISpaceWithIdentity)
                        {
                        ISpaceWithIdentity swi = (ISpaceWithIdentity)space;
                        if ((swi.getIdentifier().toString().equals(spaceId)) && (swi.getVersion().toString().equals(spaceVersion)))
                            {
                            result = true;
                            }
                        }
                    }

                // Dynamic imports are consulted only when no scoped space matched and compare the
                // id only, so a node whose version differs from every in-scope space still passes
                // if some import child carries its id.
                if (!result && dynamicImports != null)
                    {
                    for (IHDSNode diNode : dynamicImports.getChildren())
                        {
                        String diId = (String)diNode.getFirstValue("id");
                        if (diId.equals(spaceId))
                            {
                            result = true;
                            break;
                            }
                        }
                    }
                return(result);
                }  
            };
         IHDSNodeList selectedPaletteSpaces = allPaletteSpaces.filter(f);
        
         
         
        // Items below are added by these group keys, so the groups are registered before
        // populatePalette and any addEndpoint call; the trailing numbers give their order, 0 to 4.
        PaletteRepresentation rep = new PaletteRepresentation();
        rep.addGroup("literals","Literals","",0);
        rep.addGroup("core","Builtin Accessors","",1);
        rep.addGroup("io","Inputs/Outputs","",2);
        rep.addGroup("other","Accessors","",3);
        rep.addGroup("exp","Experimental","",4);
        availablePalettes.populatePalette(rep,selectedPaletteSpaces,modules,aContext);
        
        ValueValidatorFactory vvf = ValueValidatorFactory.getInstance();
        
        // Add prototype inputs palette item
        ISpaceElements se = config.getElements(aContext);
        // Each element of the prototype's own space becomes a dynamic item in the io group. An
        // element whose item cannot be built is skipped, so one bad endpoint does not cost the
        // whole palette.
        for (int i=0; i<se.size(); i++)
        	{
      	  	String identifier = se.getIdentifier(i).toString();
      	  	try
      	  		{
      	  		LogicalEndpointPaletteItem lepi = new LogicalEndpointPaletteItem(identifier, null, 100, modules, aContext);
      	  		lepi.setDynamic();
      	  		lepi.setIcon("/tools/ncode/pub/icon.png");
      	  		rep.addEndpoint("io", lepi, aContext);
      	  		}
      	  	catch (Exception e) //Protect against malformed endpoints
      		  	{
      		  	}
        	}
        
        // add comment palette item
        StaticPaletteItem spi = new StaticPaletteItem("df:comment",0,"comment",null,null,null,null,null);
	   // The comment item has no representation class and no validation, unlike the literals
	   // below.
	   spi.setValue(vvf.mNoValidation,"comment");
        spi.setCSSClass("comment");
	   spi.setDocumentation("doc:lang:ncode:ui:comments");
        rep.addEndpoint("literals",spi,aContext);
        
        //add basic literal palette items
        spi = new StaticPaletteItem("df:literal:absolute-identifier",0,"Identifier",IIdentifier.class,null,null,null,null);
	   // Each literal pairs a representation class with a validator and a starting value the user
	   // edits in the editor.
	   spi.setValue(vvf.mURIValidation,"res:/");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:string",0,"String",String.class,null,null,null,null);
	   spi.setValue(vvf.mNoValidation,"String");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:boolean",0,"Boolean",Boolean.class,null,null,null,null);
	   spi.setValue(vvf.mBooleanValidation,"false");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:integer",0,"Integer",Integer.class,null,null,null,null);
	   spi.setValue(vvf.mIntegerValidation,"0");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:long",0,"Long",Long.class,null,null,null,null);
	   // Long reuses the integer validator and Double below reuses the float validator, so only
	   // their representation class differs from Integer and Float.
	   spi.setValue(vvf.mIntegerValidation,"0");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:float",0,"Float",Float.class,null,null,null,null);
	   spi.setValue(vvf.mFloatValidation,"0.0");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:double",0,"Double",Double.class,null,null,null,null);
	   spi.setValue(vvf.mFloatValidation,"0.0");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:xml",0,"XML",Document.class,null,null,null,null);
	   spi.setValue(vvf.mXMLValidation,"<xml/>");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:hds",0,"HDS",IHDSNode.class,null,null,null,null);	  
	   spi.setValue(vvf.mHDSValidation,"<hds/>");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        spi = new StaticPaletteItem("df:literal:pojo",0,"Object",Object.class,null,null,null,null);
        spi.setValue(vvf.mPOJOValidation,"<literal type='java.lang.Object'/>");
        spi.setCSSClass("literal");
        spi.setDocumentation("doc:lang:ncode:ui:literals");
        rep.addEndpoint("literals",spi,aContext);
        
        // Unlike the literals, the response item leaves the fourth slot null and passes "response"
        // with Object.class in the next two, the same slots dereference fills with its operand.
        spi = new StaticPaletteItem("df:response",0,"Response",null,"response",Object.class,null,null);	        
        spi.setCSSClass("response");
        spi.setIcon("/tools/ncode/pub/nkrelief.png");
        rep.addEndpoint("io",spi,aContext);
        
        spi = new StaticPaletteItem("df:arg:arguments",0,"arg: arguments",IHDSNode.class,null,null,null,null);
        spi.setCSSClass("argument");
        rep.addEndpoint("io",spi,aContext);
        
        spi = new StaticPaletteItem("df:arg:verb",0,"arg:verb",String.class,null,null,null,null);
        spi.setCSSClass("argument");
        rep.addEndpoint("io",spi,aContext);
        
        spi = new StaticPaletteItem("df:arg:primary",0,"arg:primary",String.class,null,null,null,null);
        spi.setCSSClass("argument");
        rep.addEndpoint("io",spi,aContext);
        
        // Dereference is the only static item built with 1 in the second slot, has an operand slot
        // typed String, and lands in the core group.
        spi = new StaticPaletteItem("df:dereference",1,"String To Identifier",IIdentifier.class,"operand",String.class,null,null);
        spi.setDocumentation("doc:lang:ncode:ui:dereference");
        rep.addEndpoint("core",spi,aContext);
        
        // The response is created only after every group and item has been added.
        aContext.createResponseFrom(rep);
        
        }
    }
