package com.selmero.model;

/**
 * A combination of SKU values of an item (kept in ItemDetailActivity's skuAssembleMap; no member is read).
 */
public class SkuAssembleUnit {
}
