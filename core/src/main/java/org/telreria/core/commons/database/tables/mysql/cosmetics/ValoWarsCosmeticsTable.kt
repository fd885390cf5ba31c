/*
 * Reuses the CosmeticsTable layout under cosmetics_valowars, producing Cosmetics bound to it.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.profile.Cosmetics

object ValoWarsCosmeticsTable : CosmeticsTable("cosmetics_valowars", {
    Cosmetics(ValoWarsCosmeticsTable)
})
