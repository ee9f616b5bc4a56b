/*
 * Application subclass that inherits all behaviour from ShellApplication unchanged.
 */
package com.dornemex.empuse;

import com.dornemex.emp.shell.ui.ShellApplication;

public class K3Application extends ShellApplication {

}
