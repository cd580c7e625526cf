// Stand-in for Google Play services' Smart Lock credentials API: saved credentials are kept in
// this process's memory, as on the device.
package com.google.android.gms.auth.api.credentials

import com.google.android.gms.common.api.GoogleApiClient

class Credential(val id: String, val password: String?)

object CredentialsApi {
    private val saved = linkedMapOf<String, Credential>()

    fun save(client: GoogleApiClient, credential: Credential) = synchronized(saved) { saved[credential.id] = credential }

    fun request(client: GoogleApiClient) = synchronized(saved) { saved.values.toList() }
}
