/*
 * Maps the deliveries table on the banco_store instance to StoreDeliveries rows. Every column is
 * text and marked nullable(false), the timestamps included. Unlike the security tables, this
 * object is public.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.models.StoreDeliveries
import org.telreria.core.commons.database.orm.Table

object StoreDeliveriesTable : Table<StoreDeliveries>(
    instanceName = "banco_store",
    tableName = "deliveries",
    factory = {
        StoreDeliveries()
    }
) {
    val transaction_id = text("transaction_id")
        .nullable(false)

    val user_id = text("user_id")
        .nullable(false)

    val deliver_to = text("deliver_to")
        .nullable(false)

    val product_id = text("product_id")
        .nullable(false)

    val delivery_command = text("delivery_command")
        .nullable(false)

    val status = text("status")
        .nullable(false)

    // delivered_at, created_at and updated_at are all text columns, so any time values are stored
    // as strings.
    val delivered_at = text("delivered_at")
        .nullable(false)

    val created_at = text("created_at")
        .nullable(false)

    val updated_at = text("updated_at")
        .nullable(false)

}
