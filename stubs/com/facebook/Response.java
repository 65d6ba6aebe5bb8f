// Stand-in (stubs/): Facebook SDK response.
package com.facebook;

public class Response {
}
