/*
 * Mutable bean carrying one purchase request to a pay plugin; being Serializable, it can be put in
 * an Intent or Bundle as an extra.
 */
package com.ck.sdk;

import java.io.Serializable;

/**
 * 支付参数
 */
public class PayParams implements Serializable {

    /**
     * Kept at 1; changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String productId;
    private String productName;
    private int price; // 单位：分
    /**
     * Defaults to 1 and has no setter, so every instance reports a discount of 1.
     */
    private float discount = 1;
    private String paySdk;
    private String extension;
    private String payNotifyUrl;
    private String orderID;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    /**
     * No range check; a zero or negative price is stored as given.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public float getDiscount() {
        return discount;
    }

    public String getPaySdk() {
        return paySdk;
    }

    public void setPaySdk(String paySdk) {
        this.paySdk = paySdk;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * Lists all eight fields in declaration order; null strings appear as the text null.
     */
    @Override
    public String toString() {
        return "PayParams{productId=" + productId + ", productName=" + productName
                + ", price=" + price + ", discount=" + discount
                + ", paySdk=" + paySdk + ", extension=" + extension
                + ", payNotifyUrl=" + payNotifyUrl + ", orderID=" + orderID + "}";
    }
}
