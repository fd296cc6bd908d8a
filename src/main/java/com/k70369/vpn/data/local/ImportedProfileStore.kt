/*
 * Reads and saves imported profile blobs as one list.
 */
package com.k70369.vpn.data.local

import com.k70369.vpn.data.model.ImportedProfileBlob

interface ImportedProfileStore {
    fun getImported(): List<ImportedProfileBlob>
    fun saveImported(list: List<ImportedProfileBlob>)
}
