/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.alvatix.susannursing.bean;

public class MedicineList {
}
