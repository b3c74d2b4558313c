package com.fc.a4_8_thursday;

/**
 * 用于触发dataBinding的编译
 */
public class DataBindingTriggerClass {
}
