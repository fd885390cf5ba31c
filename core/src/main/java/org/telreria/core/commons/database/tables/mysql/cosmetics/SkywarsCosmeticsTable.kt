/*
 * Reuses the CosmeticsTable layout under cosmetics_skywars, producing Cosmetics bound to it.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.profile.Cosmetics

object SkywarsCosmeticsTable : CosmeticsTable("cosmetics_skywars", {
    Cosmetics(SkywarsCosmeticsTable)
})
