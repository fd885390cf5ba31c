/*
 * Maps a row of StoreDeliveriesTable to an object: every property is nullable and hands its get
 * and set to the matching column, so the column objects decide how values are read and stored.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.StoreDeliveriesTable

class StoreDeliveries : Model(StoreDeliveriesTable) {
        var transaction_id: String? by StoreDeliveriesTable.transaction_id
        var user_id: String? by StoreDeliveriesTable.user_id
        var deliver_to: String? by StoreDeliveriesTable.deliver_to
        var product_id: String? by StoreDeliveriesTable.product_id
        var delivery_command: String? by StoreDeliveriesTable.delivery_command
        var status: String? by StoreDeliveriesTable.status
        /**
         * All three timestamps are typed String here, unlike the Long created_at in Reports.
         */
        var delivered_at: String? by StoreDeliveriesTable.delivered_at
        var created_at: String? by StoreDeliveriesTable.created_at
        var updated_at: String? by StoreDeliveriesTable.updated_at
    }
