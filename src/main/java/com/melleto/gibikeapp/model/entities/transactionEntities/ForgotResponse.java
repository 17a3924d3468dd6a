/*
 * Empty response class with no fields, so parsing into it keeps nothing from the body.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public final class ForgotResponse {
}
