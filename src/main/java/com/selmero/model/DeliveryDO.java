package com.selmero.model;

/**
 * A delivery option of an item (ItemDetailActivity keeps a list of them; no member is read).
 */
public class DeliveryDO {
}
