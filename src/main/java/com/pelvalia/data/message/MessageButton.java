/*
 * Label and action string for a message dialog's optional positive button.
 */
package com.pelvalia.data.message;

public class MessageButton {
  public String title;
  public String action;
  
}
