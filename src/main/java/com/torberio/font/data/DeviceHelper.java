/*
 * Mutable holder of per-device flags for phone makers, ROM and root status, plus one IChangeFont
 * reference. Each flag starts false and changes through its setter, while isHuaWeiTheam is also a
 * public field that callers can assign directly. restoreInit returns the eleven private flags to
 * false and leaves isHuaWeiTheam and changefont untouched, so those two keep their values across a
 * reset.
 */
package com.torberio.font.data;

import com.torberio.font.controller.IChangeFont;

public class DeviceHelper {
    /***小米或者是红米***/
    private boolean isMIUI = false;
    /*** 是否百度 **/
    private boolean isBaidu = false;
    /** 当前设备是否有root权限 ***/
    private boolean isPhoneHasRoot = false;
    /**
     * Has no description; it is set through setNotMIUIRoom and reset to false by restoreInit, like
     * the other device flags.
     */
    private boolean isNotMIUIRoom = false;
    /*** 是否小米2S **/
    private boolean isXiaomi2S = false;
    /*** 是否魅族 **/
    private boolean isMZ = false;
    /*** 是否联想 **/
    private boolean isLenovoLenovo = false;
    /*** 是否是三星 **/
    private boolean isSamsung = false;
    /*** 是否是VIVO **/
    private boolean isVivo = false;
    /*** 是否是OPPO **/
    private boolean isOPPO = false;
    /*** 是否是奇酷 **/
    private boolean isQiKu = false;

    /** 是否是华为主题 **/
    public boolean isHuaWeiTheam = false;

    /**
     * Reads the public field of the same name, which callers may also assign directly; restoreInit
     * does not clear it.
     */
    public boolean isHuaWeiTheam() {
        return isHuaWeiTheam;
    }

    public void setHuaWeiTheam(boolean isHuaWeiTheam) {
        this.isHuaWeiTheam = isHuaWeiTheam;
    }

    public boolean isLenovoLenovo() {
        return isLenovoLenovo;
    }

    public void setLenovoLenovo(boolean isLenovoLenovo) {
        this.isLenovoLenovo = isLenovoLenovo;
    }

    public boolean isMZ() {
        return isMZ;
    }

    public void setMZ(boolean isMZ) {
        this.isMZ = isMZ;
    }

    public boolean isNotMIUIRoom() {
        return isNotMIUIRoom;
    }

    public void setNotMIUIRoom(boolean isNotMIUIRoom) {
        this.isNotMIUIRoom = isNotMIUIRoom;
    }

    public boolean isXiaomi2S() {
        return isXiaomi2S;
    }

    public void setIsXiaomi2S(boolean isXiaomi2S) {
        this.isXiaomi2S = isXiaomi2S;
    }

    public boolean isSamsung() {
        return isSamsung;
    }


    public void setSamsung(boolean isSamsung) {
        this.isSamsung = isSamsung;
    }

    /**
     * Public, so it can be assigned directly as well as through setChangefont; it stays null until
     * something is assigned, and restoreInit leaves it as is.
     */
    public IChangeFont changefont;

    /**
     * restoreInit clears this flag back to false along with the other private flags.
     */
    public boolean isPhoneHasRoot() {
        return isPhoneHasRoot;
    }

    public boolean isMIUI() {
        return isMIUI;
    }

    public void setMIUI(boolean isMIUI) {
        this.isMIUI = isMIUI;
    }

    public boolean isBaidu() {
        return isBaidu;
    }

    public void setBaidu(boolean isBaidu) {
        this.isBaidu = isBaidu;
    }

    public boolean isVivo() {
        return isVivo;
    }

    public void setVivo(boolean isVivo) {
        this.isVivo = isVivo;
    }

    public boolean isOPPO() {
        return isOPPO;
    }

    public void setOPPO(boolean isOPPO) {
        this.isOPPO = isOPPO;
    }

    public boolean isQiKu() {
        return isQiKu;
    }

    public void setQiKu(boolean isQiKu) {
        this.isQiKu = isQiKu;
    }

    public IChangeFont getChangefont() {
        return changefont;
    }

    public void setChangefont(IChangeFont changefont) {
        this.changefont = changefont;
    }

    /**
     * Resets each private device flag to its initial false; a new private flag added to this class
     * needs its own line here, or its value will survive a reset.
     */
    public void restoreInit() {
        isMIUI = false;
        isBaidu = false;
        isPhoneHasRoot = false;
        isNotMIUIRoom = false;
        isXiaomi2S = false;
        isMZ = false;
        isLenovoLenovo = false;
        isSamsung = false;
        isVivo = false;
        isOPPO = false;
        isQiKu = false;
    }
}
