package com.ipaynow.plugin.view;

/**
 * Stand-in for the IPayNow plugin's loading indicator; the stand-in plugin shows none.
 */
public class IpaynowLoading {
}
