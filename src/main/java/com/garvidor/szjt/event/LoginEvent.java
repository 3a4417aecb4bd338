/*
 * Carries no fields or methods, so one instance is told apart from another only by its type.
 */
package com.garvidor.szjt.event;

public class LoginEvent {

}
