/*
 * Tag for a form bean whose target frame, submit handler, destination, upload flag and method
 * arrive as strings. initializeProperties applies the non-null ones after inherited
 * initialization, and releaseBean clears them so a reused instance holds no stale values.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.FormBean;

public class FormTag extends MutableUINodeTag
{
  public String getDestination()
  {
    return destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public String getUsesUpload()
  {
    return usesUpload;
  }

  public void setUsesUpload(String usesUpload)
  {
    this.usesUpload = usesUpload;
  }

  public void setMethod(String method)
  {
    this.method = method;
  }

  public String getMethod()
  {
    return method;
  }

  public UINode createBean()
  {
    return new FormBean();
  }

  public String getTargetFrame()
  {
    return targetFrame;
  }

  public void setTargetFrame(String targetFrame)
  {
    this.targetFrame = targetFrame;
  }

  public String getOnSubmit()
  {
    return onSubmit;
  }

  public void setOnSubmit(String onSubmit)
  {
    this.onSubmit = onSubmit;
  }

  public void initializeProperties()
  {
    super.initializeProperties();

    FormBean bean = (FormBean)getBean();

    // The name comes from the inherited getName and is copied onto the bean only when present.
    if (getName() != null)
      bean.setName(getName());

    if (targetFrame != null)
      bean.setTargetFrame(targetFrame);

    if (onSubmit != null)
      bean.setOnSubmit(onSubmit);

    if (destination != null)
        bean.setDestination(destination);

    // Only "true" in any letter case enables upload; any other value sets it to false.
    if (usesUpload != null)
        bean.setUsesUpload(usesUpload.equalsIgnoreCase("true"));
   
    if (method != null)
      bean.setMethod(method);
    
  }

  public void releaseBean()
  {
    // Inherited state is released first; the name is not cleared here.
    super.releaseBean();
    targetFrame = null;
    onSubmit = null;
    destination = null;
    usesUpload = null;
    method = null;

  }

  String destination;
  String targetFrame;
  String onSubmit;
  String usesUpload;
  String method;
}
