/*
 * Holds the title, message and up to three action buttons of a dialog that the client passes to
 * its callbacks, and converts it to and from JSON. Each button is nested as a JSON string rather
 * than an object, so parse reads it with getString and hands it to parseButton, matching toJson,
 * which writes each button's toString output.
 */
package app.license.check;

import org.json.JSONException;
import org.json.JSONObject;

class DrmDialog {
  private final String title;
  private final String message;
  private final ActionButton posButton;
  private final ActionButton negButton;
  private final ActionButton neuButton;

  public DrmDialog(String title, String message, ActionButton posButton, ActionButton negButton){
    this(title, message, posButton, negButton, null);
  }

  public DrmDialog(String title, String message, ActionButton posButton, ActionButton negButton, ActionButton neuButton){
    this.title = title;
    this.message = message;
    this.posButton = posButton;
    this.negButton = negButton;
    this.neuButton = neuButton;
  }

  /**
   * Returns null when the text is null or not a JSON object, or when it holds neither a label nor
   * an action; a button with only one of the two keeps the other null.
   */
  public static ActionButton parseButton(String buttonJson) {
    ActionButton button = null;
    try {
      JSONObject buttonObj = new JSONObject(buttonJson);

      String label = null;
      if (buttonObj.has("label"))
        label = buttonObj.getString("label");

      String action = null;
      if (buttonObj.has("action"))
        action = buttonObj.getString("action");

      if(label != null || action != null){
        button = new ActionButton(label, action);
      }
    } catch (Exception e) {
      return null;
    }

    return button;
  }

  /**
   * Missing keys leave the matching part null, and any parse error, including an absent
   * ActionDialog entry, yields null. The title only serves as the fallback message, since the
   * dialog is built with a null title: for {"title":"A"} the result has message "A" and a null
   * title.
   */
  public static DrmDialog parse(String dialogJson) {
    DrmDialog dialog = null;
    try {
      JSONObject dialogObject = new JSONObject(dialogJson);

      String dialogTitle = null;
      if (dialogObject.has("title"))
        dialogTitle = dialogObject.getString("title");

      String dialogMessage = dialogTitle;
      if (dialogObject.has("message"))
        dialogMessage = dialogObject.getString("message");

      ActionButton posButton = null;
      if (dialogObject.has("posActionButton"))
        posButton = parseButton(dialogObject.getString("posActionButton"));

      ActionButton negButton = null;
      if (dialogObject.has("negActionButton"))
        negButton = parseButton(dialogObject.getString("negActionButton"));

      ActionButton neuButton = null;
      if (dialogObject.has("neuActionButton"))
        neuButton = parseButton(dialogObject.getString("neuActionButton"));

      dialog = new DrmDialog(null, dialogMessage, posButton, negButton, neuButton);
    } catch (Exception e) {
      return null;
    }

    return dialog;
  }

  /**
   * Omits null fields, so a dialog built by parse never writes a title.
   */
  private String toJson() throws JSONException {
    JSONObject object = new JSONObject();

    if (title != null)
      object.put("title", title);

    if (message != null)
      object.put("message", message);

    if (posButton != null)
      object.put("posActionButton", posButton.toString());

    if (negButton != null)
      object.put("negActionButton", negButton.toString());

    if (neuButton != null)
      object.put("neuActionButton", neuButton.toString());

    return object.toString();
  }

  public String getMessage() {
    return message;
  }

  public ActionButton getNegButton() {
    return negButton;
  }

  public ActionButton getNeuButton() {
    return neuButton;
  }

  public ActionButton getPosButton() {
    return posButton;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public String toString() {
    try {
      return toJson();
    } catch (JSONException e) {
      Logger.logException(e);
      return super.toString();
    }
  }


  /**
   * A label paired with an action string; DrmClient gives its buttons actions such as the contact
   * URI or the store URL, and a null action for exit buttons.
   */
  public static class ActionButton {
    private final String label;
    private final String action;

    public ActionButton(String label, String action) {
      this.label = label;
      this.action = action;
    }

    private String toJson() throws JSONException {
      JSONObject object = new JSONObject();

      if (label != null)
        object.put("label", label);

      if (action != null)
        object.put("action", action);

      return object.toString();
    }

    public String getAction() {
      return action;
    }

    public String getLabel() {
      return label;
    }

    @Override
    public String toString() {
      try {
        return toJson();
      } catch (JSONException e) {
        Logger.logException(e);
        return super.toString();
      }
    }
  }

}
