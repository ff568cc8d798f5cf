/*
 * Identifies one donation in progress by game, item type and scid, with value equality over
 * exactly those three fields.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

class DonateInProgress(val game: String, val type: IdShopItem.ShopItemType, val scid: String) {
    public override fun equals(other: Any?): Boolean {
        return this === other || (other is DonateInProgress && this.game == other.game && this.type == other.type && this.scid == other.scid)
    }

    /**
     * Combines the fields in the order game, type, scid with multiplier 31, so objects that are
     * equal under equals get equal hash codes.
     */
    public override fun hashCode(): Int {
        var result = this.game.hashCode()
        result = result * 31 + this.type.hashCode()
        result = result * 31 + this.scid.hashCode()
        return result
    }

    public override fun toString(): String {
        return "DonateInProgress(game=" + this.game + ", type=" + this.type + ", scid=" + this.scid + ")"
    }
}
