package com.alvatix.susannursing.bean;

/** A fee row: the same fields as Assayprojectfeelist (name, totalprice, price, number). */
public class NurseFeeList extends Assayprojectfeelist {
}
