package com.dornemex.emp.net.message.empserver;

import com.dornemex.emp.net.Request;

/**
 * Stand-in for the cloud sign-in client's ValidateRequest message.
 */
public class ValidateRequest extends Request {
}
