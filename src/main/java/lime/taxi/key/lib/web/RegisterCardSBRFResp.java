package lime.taxi.key.lib.web;

/**
 * The bank's answer to a card entered in the app. errorCode 0 without error means accepted;
 * regCardInfo is set when the bank wants the card confirmed on its 3-D Secure page.
 */
public class RegisterCardSBRFResp {
    public int errorCode;
    public String error;
    public String info;
    public RegisterCard3dsInfo regCardInfo;
}
