/*
 * Serializable order record that keeps every field as a string: ids, state and state name, payment
 * type and time, product and total price, quantity, shipping fee, coupon deduction, creation time,
 * remark, user id, a picture and an about text. It uses plain getters and setters with no
 * validation or conversion.
 */
package com.selmero.model;

import java.io.Serializable;

public class OrderDO implements Serializable {
    /**
     * The constructor sets only orderPic, to an empty string; every other field starts as null, so
     * readers must expect null until a setter has run.
     */
    public OrderDO() {
		super();
		this.setOrderPic("");
	}

    /**
     * orderAbout is a free string with no default and no meaning enforced here.
     */
    private String orderAbout;
    /**
     * 订单id
     */
    private String orderId;
    /**
     * 订单内部编号
     */
    private String orderCode;
    /**
     * 订单状态
     */
    private String orderState;

    private String orderPic;
    
    /**
     * The accessors do not follow field order; for example, getOrderNum and setOrderNum sit
     * between getOrderPrice and setOrderPrice.
     */
    public String getOrderPic() {
		return orderPic;
	}

	/**
	 * Passing null here undoes the constructor's empty-string default.
	 */
	public void setOrderPic(String orderPic) {
		this.orderPic = orderPic;
	}

	/**
     * 订单状态名称
     */
    private String orderStateName;

    /**
     * 支付方式
     */
    private String orderPayType;
    /**
     * 商品价格
     */
    private String orderProductPrice;
    /**
     * 订单总价
     */
    private String orderPrice;
    
    /**
     * 订单商品数量
     */
    private String orderNum;

    /**
     * 支付时间
     */
    private String orderPayTime;

    /**
     * 下单时间
     */
    private String orderCreateTime;

    /**
     * 备注
     */
    private String orderBeizhu;

    /**
     * 下单用户id
     */
    private String orderUserId;
    
    /**
     * 运费
     */
    private String orderSendPrice;
    
    /**
     * 优惠券抵扣金额
     */
    private String orderCouponPrice;

    
    public String getOrderUserId() {
		return orderUserId;
	}

	public void setOrderUserId(String orderUserId) {
		this.orderUserId = orderUserId;
	}

	/**
	 * Shipping fee, coupon deduction, product price and total stay as text; nothing here parses
	 * them or checks that the total agrees with the other amounts.
	 */
	public String getOrderSendPrice() {
		return orderSendPrice;
	}

	public void setOrderSendPrice(String orderSendPrice) {
		this.orderSendPrice = orderSendPrice;
	}

	public String getOrderCouponPrice() {
		return orderCouponPrice;
	}

	public void setOrderCouponPrice(String orderCouponPrice) {
		this.orderCouponPrice = orderCouponPrice;
	}

	public String getOrderAbout() {
        return orderAbout;
    }

    public void setOrderAbout(String orderAbout) {
        this.orderAbout = orderAbout;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderStateName() {
        return orderStateName;
    }

    public void setOrderStateName(String orderStateName) {
        this.orderStateName = orderStateName;
    }

    public String getOrderPayType() {
        return orderPayType;
    }

    public void setOrderPayType(String orderPayType) {
        this.orderPayType = orderPayType;
    }

    public String getOrderProductPrice() {
        return orderProductPrice;
    }

    public void setOrderProductPrice(String orderProductPrice) {
        this.orderProductPrice = orderProductPrice;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    /**
     * The quantity is a string as well, so it must be converted before any counting.
     */
    public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * Times are stored as strings in whatever form they arrive; no parsing or formatting happens
     * here.
     */
    public String getOrderPayTime() {
        return orderPayTime;
    }

    public void setOrderPayTime(String orderPayTime) {
        this.orderPayTime = orderPayTime;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getOrderBeizhu() {
        return orderBeizhu;
    }

    public void setOrderBeizhu(String orderBeizhu) {
        this.orderBeizhu = orderBeizhu;
    }
}
