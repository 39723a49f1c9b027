/*
 * Holds a code and cht client id, which Gson maps to "code" and "cht_client_id".
 */
package com.draverel.xraccount.service.cht

import com.google.gson.annotations.SerializedName

data class CreateAuthingAccountRequest(
    @SerializedName("code")
    var code: String = "",
    @SerializedName("cht_client_id")
    var chtClientId: String = ""
)
