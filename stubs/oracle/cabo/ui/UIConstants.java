/*
 * Stand-in for the vendor's web UI renderer: attribute keys (oracle.cabo.ui.UIConstants).
 * Only the keys the tag library uses; each is the name the bean's own setter stores under.
 */
package oracle.cabo.ui;

public interface UIConstants
{
  String MESSAGE_TYPE_ATTR = "messageType";
  String PROMPT_ATTR = "prompt";
  String ON_BLUR_VALIDATER_ATTR = "onBlurValidater";
  String ON_SUBMIT_VALIDATER_ATTR = "onSubmitValidater";
}
