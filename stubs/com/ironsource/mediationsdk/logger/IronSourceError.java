// Stand-in for the IronSource ad SDK's error type: only the type that the listeners take.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
