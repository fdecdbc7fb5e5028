/*
 * Carries one purchase order as plain fields, each with a getter and a setter, and does no
 * checking or conversion. Every value except appId is held as text, so amounts such as 0.99 and
 * quantities such as 1 stay strings for whoever reads them.
 */
package com.mirobex.api;

/** The order that a game hands to ShaZamAPI.Pay: account is the amount, base64Code the app's Play public key. */
public class OrderInfo {

    /**
     * The example passes the same id here as to init.
     */
    private int appId;
    private String serverId;
    private String uid;
    /**
     * Amount as text, e.g. 0.99; the example sets price to the same value.
     */
    private String account;
    private String roleName;
    private String serverName;
    private String roleId;
    /**
     * Currency code as text, e.g. USD.
     */
    private String currency;
    private String price;
    private String itemInfo;
    /**
     * Count as text, e.g. 1.
     */
    private String quantity;
    private String itemUnit;
    /**
     * The game's own order id; the example builds it from the current time in milliseconds.
     */
    private String gameOrderId;
    /**
     * Product id of the item to buy, e.g. gem_pack_1 in the example.
     */
    private String sku;
    private String base64Code;
    /**
     * The example never sets this field or sign, so both stay null until something else does.
     */
    private String shaZamOrderId;
    private String sign;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBase64Code() {
        return base64Code;
    }

    public void setBase64Code(String base64Code) {
        this.base64Code = base64Code;
    }

    public String getShaZamOrderId() {
        return shaZamOrderId;
    }

    public void setShaZamOrderId(String shaZamOrderId) {
        this.shaZamOrderId = shaZamOrderId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
