/*
 * Callback for the Russian on-screen keyboard: letter and symbol keys report their text, and the
 * control keys report one of four actions.
 */
package com.cyleto.russiantool.widget.keyboard;

public interface KeyBoardListener {
	public static enum KeyAction {SPACE, CLEAR, DELETE, SEARCH}

	public void onText(String text);

	public void onAction(KeyAction action);
}
