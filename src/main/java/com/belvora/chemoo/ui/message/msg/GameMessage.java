/*
 * Empty class with no fields, methods or message data.
 */
package com.belvora.chemoo.ui.message.msg;

public class GameMessage {
}
