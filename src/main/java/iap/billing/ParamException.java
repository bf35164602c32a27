/*
 * Checked exception signalling that payment parameters are missing or could not be written as
 * JSON; it carries no message.
 */
package iap.billing;

class ParamException extends Exception {
}
