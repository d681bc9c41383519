/*
 * Serializable holder for one auction entry: amount, title, picture URL, auction id and detail
 * order id, all as strings with plain getters and setters.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * Each field is declared next to its accessors and starts as null, since no constructor sets any
 * of them.
 */
public class AuctionInfosDO implements Serializable {
    /**
     * The amount is kept as text and is never parsed here.
     */
    private String auction_amount;

    public String getAuction_amount() {
        return auction_amount;
    }

    public void setAuction_amount(String auction_amount) {
        this.auction_amount = auction_amount;
    }

    private String	auctionTitle;

    public String getAuctionTitle() {
        return auctionTitle;
    }

    public void setAuctionTitle(String auctionTitle) {
        this.auctionTitle = auctionTitle;
    }

    private String	auctionPictUrl;

    public String getAuctionPictUrl() {
        return auctionPictUrl;
    }

    public void setAuctionPictUrl(String auctionPictUrl) {
        this.auctionPictUrl = auctionPictUrl;
    }

    private String	auctionId;
    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    private String	detailOrderId;//详单id
    public String getDetailOrderId() {
        return detailOrderId;
    }

    public void setDetailOrderId(String detailOrderId) {
        this.detailOrderId = detailOrderId;
    }


}
