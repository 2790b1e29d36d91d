package oracle.ord.media.annotator.handlers.annotation;

import java.net.URL;
import java.util.Enumeration;

import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.AttributeDesc;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.DescriptorFactory;

/**
 * Factory for annotation descriptors. It resolves the "Extends" property so that a descriptor
 * inherits the ancestors and attributes of the descriptor it extends.
 */
public class AnnDescriptorFactory extends DescriptorFactory
{    
    /**
    * checkUpdatedDescriptor method
    *
    * @return false if the descriptor is not cached; true if it or a descriptor it extends has been updated
    */
    protected boolean checkUpdatedDescriptor(String desc) 
        throws DescriptorException
    {
        Descriptor aDesc = (Descriptor) m_descriptors.get(desc);
        boolean isUpdated = false;

        if (aDesc == null) {
            return false;
        }

        // check if this descriptor extends an existing descriptor and if it's up-to-date
        String extendsDesc = aDesc.getProperty("Extends");
        // Parents are checked first, following "Extends" until a descriptor has none. Here
        // isUpdated is still false, so it simply takes the parent's result.
        if (extendsDesc != null) {
            isUpdated = (isUpdated || checkUpdatedDescriptor(extendsDesc));
        }

        // A changed parent makes this cached child stale even if its own file is unchanged. Both
        // the descriptor and its modification date are dropped, so the next getDescriptor rebuilds
        // it with fresh inherited attributes.
        if (isUpdated) {
            m_descriptors.remove(desc);
            m_descModDate.remove(desc);
        }
        else {
            // Only when no ancestor changed does the base class compare this descriptor's own
            // file.
            isUpdated = super.checkUpdatedDescriptor(desc);
        }

        return isUpdated;
    }

    /**
     * Directory name the base factory uses for annotation descriptors.
     */
    protected String getDirectoryName()
    {
        return new String("annotations");
    }

    /**
    * Determines if <descendent> is a descendent of <parent> in the inheritance tree
    */
    public boolean isDescendentOf(String descendent, String parent)
    {
        boolean result = false;

        // Reached when the chain passes a root descriptor, whose "Extends" is null, without
        // meeting parent.
        if (descendent == null) {
            return false;
        }

        // A descriptor counts as a descendent of itself.
        if (descendent.equals(parent)) {
            return true;
        }

        Descriptor aDesc = null;
        String extendsDesc = null;

        try {
            aDesc = getDescriptor(descendent);
            extendsDesc = aDesc.getProperty("Extends");
            result = isDescendentOf(extendsDesc, parent);
        }
        catch (DescriptorException e) {
            return false;
        }

        return result;
    }

    /**
     * Builds a descriptor from its file. If it extends another, the parent is loaded first through
     * getDescriptor, recursively, so the whole chain is loaded. Ancestors end up as the direct
     * parent followed by the parent's own ancestors.
     */
    protected Descriptor newDescriptor(URL descFileURL) 
        throws DescriptorException
    {
        AnnotationDesc aDesc = new AnnotationDesc(descFileURL);
        
        // check if this descriptor extends another
        String extendedDescOfObject = aDesc.getProperty("Extends");
        if (extendedDescOfObject != null) {
            aDesc.addAncestor(extendedDescOfObject);

            //load the extended descriptor
            AnnotationDesc supAnnDesc = (AnnotationDesc) getDescriptor(extendedDescOfObject);
            
            // copy the ancestors and new attributes from the super class attribute descriptors
            aDesc.addAncestors(supAnnDesc.getAncestors());
            // Every attribute the parent supports, including ones it inherited, is copied into the
            // child.
            Enumeration enum_attrs = supAnnDesc.getSuppAttributes();
            while (enum_attrs.hasMoreElements()) {
                String key = (String) enum_attrs.nextElement();
                AttributeDesc attrDesc = supAnnDesc.getAttributeDesc(key);
                aDesc.addAttributeDesc(key, attrDesc);
            }
        }

        return aDesc;
    }
}
