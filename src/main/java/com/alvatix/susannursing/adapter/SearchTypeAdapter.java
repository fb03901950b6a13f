package com.alvatix.susannursing.adapter;

/**
 * Only declared as a field type (CheckFreeOrderActivity, AssayChargeActivity); never built.
 */
public class SearchTypeAdapter {
}
