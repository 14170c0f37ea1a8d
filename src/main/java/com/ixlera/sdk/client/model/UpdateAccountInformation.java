package com.ixlera.sdk.client.model;

/**
 * Body of the personal-information update: the account fields it carries are sent, null ones are
 * left out.
 */
public class UpdateAccountInformation extends AccountInformation {
}
