/*
 * Plain bean describing a successful payment to the game: product id and name, price, and the pay
 * SDK type.
 */
package com.ck.sdk;

/**
 * 支付成功结果
 */
public class PayResult {

    private String productID;
    /**
     * An int here, while PayParams names the pay SDK with a String; this class does not convert
     * between them.
     */
    private int paySdkType;
    private int price;
    private String productName;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public int getPaySdkType() {
        return paySdkType;
    }

    public void setPaySdkType(int paySdkType) {
        this.paySdkType = paySdkType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
