package com.ixlera.sdk.event.model.model;

/**
 * A unit price, put as a value into cart event params. Nothing creates one yet.
 */
public class UnitPrice {
}
