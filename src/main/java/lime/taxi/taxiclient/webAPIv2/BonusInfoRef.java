/*
 * Texts of the invite program, which Jackson reads from keys named like the fields. Unknown keys
 * are skipped, and a key left out leaves its text null, so check each text before use.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Texts of the invite-a-friend program. refBonusInviteInfoBody is a format string that takes the
 * inviter code four times.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusInfoRef implements Serializable {

    /**
     * Changing this value makes instances serialized before it unreadable.
     */
    private static final long serialVersionUID = 1L;
    String refBonusFriendInfo;
    String refBonusInviteInfoSubj;
    /**
     * If it holds four plain %s, String.format needs the code passed four times, since fewer
     * arguments throw MissingFormatArgumentException; a numbered %1$s takes the code once.
     */
    String refBonusInviteInfoBody;
    String refBonusInviterInfo;
    String refBonusInviterInfoShort;

    /**
     * Jackson uses this no-argument constructor before it calls the setters.
     */
    public BonusInfoRef() {
    }

    public String getRefBonusFriendInfo() {
        return refBonusFriendInfo;
    }

    public void setRefBonusFriendInfo(String refBonusFriendInfo) {
        this.refBonusFriendInfo = refBonusFriendInfo;
    }

    public String getRefBonusInviteInfoSubj() {
        return refBonusInviteInfoSubj;
    }

    public void setRefBonusInviteInfoSubj(String refBonusInviteInfoSubj) {
        this.refBonusInviteInfoSubj = refBonusInviteInfoSubj;
    }

    public String getRefBonusInviteInfoBody() {
        return refBonusInviteInfoBody;
    }

    public void setRefBonusInviteInfoBody(String refBonusInviteInfoBody) {
        this.refBonusInviteInfoBody = refBonusInviteInfoBody;
    }

    public String getRefBonusInviterInfo() {
        return refBonusInviterInfo;
    }

    public void setRefBonusInviterInfo(String refBonusInviterInfo) {
        this.refBonusInviterInfo = refBonusInviterInfo;
    }

    public String getRefBonusInviterInfoShort() {
        return refBonusInviterInfoShort;
    }

    public void setRefBonusInviterInfoShort(String refBonusInviterInfoShort) {
        this.refBonusInviterInfoShort = refBonusInviterInfoShort;
    }
}
