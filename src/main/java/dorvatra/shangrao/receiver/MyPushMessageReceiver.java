/*
 * Declares an empty class with no fields, methods or superclass.
 */
package dorvatra.shangrao.receiver;

public class MyPushMessageReceiver {
}
