// Stand-in for Heytap's push SDK message service for messages from older ColorOS push versions.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
