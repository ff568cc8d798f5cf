/*
 * Parses a marketing-settings answer with IdSubscriptions.fromJson and checks the result. The
 * permission flag and each consent scope must come through in the answer's order, and a scope
 * missing its consent must make the whole parse throw rather than drop that scope.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdSubscriptionsTest {
    private val answer = """{"email_marketing_permission": true, "marketing_scope_consents": [
        {"scope_id": "news", "scope_localized_name": "News", "scope_consent": true},
        {"scope_id": "offers", "scope_localized_name": "Offers", "scope_consent": false}]}"""

    @Test
    fun settingsAnswerGivesPermissionAndEveryScopeInOrder() {
        val subscriptions = IdSubscriptions.fromJson(JSONObject(answer))

        // Data-class equality compares the scope list in order, so reordering the parsed scopes
        // would fail this.
        assertEquals(IdSubscriptions(true, listOf(
            IdSubscriptions.Scope("news", "News", true),
            IdSubscriptions.Scope("offers", "Offers", false))), subscriptions)
    }

    @Test(expected = JSONException::class)
    fun scopeWithoutConsentFailsTheWholeAnswer() {
        // Only the "offers" scope loses its scope_consent field, and that alone is enough for
        // JSONException.
        IdSubscriptions.fromJson(JSONObject(answer.replace(""", "scope_consent": false""", "")))
    }
}
