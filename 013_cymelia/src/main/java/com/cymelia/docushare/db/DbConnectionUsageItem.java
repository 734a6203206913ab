package com.cymelia.docushare.db;

import com.cymelia.elf.kolvir.dbc.DbCUsageItem;

/**
 * Usage of one database connection during a single checkout; the same
 * record as the Kolvir DbCUsageItem.
 */
public class DbConnectionUsageItem extends DbCUsageItem
{
}
