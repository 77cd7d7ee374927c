// Stand-in for Capacitor's JSArray: a JSON array for the web layer.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
