/*
 * Turns a card-registration response into a CardResult holding a success flag, a short message and
 * the raw response. A null response gives success false, a null message and a null response.
 */
package lime.taxi.key.lib.ngui;

import lime.taxi.key.lib.web.RegisterCardSBRFResp;

public class RegisterCardResultMapper {
    public CardResult parse(RegisterCardSBRFResp result){
        CardResult cardResult = new CardResult();

        // Success needs a non-null response with errorCode 0 and no error object.
        cardResult.success = result != null && result.errorCode == 0 && result.error == null;

        if (result != null && result.info != null && !"".equals(result.info)) {
            // A comma wins even if it comes after a period. For example, "Done. Thanks, bye"
            // becomes "Done. Thanks", while "Card saved. Ok" becomes "Card saved".
            int periodPos = result.info.indexOf(".");
            int commaPos = result.info.indexOf(",");

            // message is cut at the first comma, or else at the first period
            if (periodPos >= 0 || commaPos >= 0)
                cardResult.message = result.info.substring(0, commaPos >= 0 ? commaPos : periodPos);
            else
                cardResult.message = result.info;
        }
        cardResult.response = result;

        return cardResult;
    }

    public static class CardResult{
        public boolean success;
        public String message;
        public RegisterCardSBRFResp response;
    }
}
