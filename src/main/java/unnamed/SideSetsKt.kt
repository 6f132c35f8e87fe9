package unnamed

import com.fondesa.recyclerviewdivider.Side
import java.util.EnumMap
import java.util.EnumSet

/**
 * Creates an [EnumSet] containing zero entries of type [Side].
 */
 fun newSideSet(): EnumSet<Side> = EnumSet.noneOf(Side::class.java)

/**
 * Creates an [EnumMap] having as keys [Side].
 */
 fun <T> newSideMap(): EnumMap<Side, T> = EnumMap(Side::class.java)
