// Stand-in for the IronSource ad SDK's placement type: only the type that the listeners take.
package com.ironsource.mediationsdk.model;

public class Placement {
}
