/*
 * Names why the service reported a failure to its bound callbacks.
 */
package io.nekohasekai.sfa.constant

enum class Alert {
    RequestVPNPermission,
    RequestLocationPermission,
    StartCommandServer,
    InitializeService,
    CreateService,
    StartService,
    StopService,
}
