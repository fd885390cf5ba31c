/*
 * Represents one MailRewardsTable row, exposing uuid and collected as delegates over its columns.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable

class MailRewards: Model(MailRewardsTable) {
    var uuid by MailRewardsTable.uuid
    var collected by MailRewardsTable.collected
}
