// Stand-in for Baidu location's LocationClientOption: the options of a location request (the stand-in has none that matter).
package com.baidu.location;

public class LocationClientOption {
}
