/*
 * Renders a horizontal, lazily composed strip of tappable cards and reports which card the user
 * tapped. The public composable picks each card's width from how many cards there are. It passes
 * that width, along with a click callback bound to that card, to the private card composable. The
 * card composable maps the card's color variant to a matching container and content color pair
 * from the current Material theme, so text and icon stay legible on the chosen background. No
 * state is kept here, and everything is derived from the list passed in on each recomposition.
 */
package gt.luisalbizures.cumbrechapin.ui.feed.carrusel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Muestra los destinos en un carrusel horizontal de CardCarrusel. */
@Composable
fun CarruselExploracion(
    cards: List<CardCarrusel> = Carrusel.LISTA,
    onCardClick: (CardCarrusel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, so neither the vertical padding nor an empty row takes
    // up space.
    if (cards.isEmpty()) return
    LazyRow(
        modifier = modifier.fillMaxWidth().padding(vertical = 6.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Items are keyed by id so that scroll position and item state follow a card when the list
        // changes. Ids must be unique, because duplicate keys make the lazy list throw.
        items(cards, key = { it.id }) { card ->
            // Con una sola card ocupa todo el ancho disponible; con varias,
            // el 92 % del ancho del padre.
            val cardModifier = if (cards.size == 1) {
                Modifier.fillParentMaxWidth().padding(horizontal = 0.dp)
            } else Modifier.fillParentMaxWidth(0.92f)
            // With a 400 dp parent and several cards, each card is 368 dp wide, so part of the
            // next card stays visible past the 10 dp gap.
            Card(
                card = card,
                onClick = { onCardClick(card) },
                widthModifier = cardModifier,
            )
        }
    }
}

@Composable
private fun Card(
    card: CardCarrusel,
    onClick: () -> Unit,
    widthModifier: Modifier = Modifier.width(280.dp),
) {
    // Both mappings cover the three variants with no else branch, so any new variant needs a case
    // in each.
    val containerColor: Color = when (card.colorFondo) {
        ColorVariante.PRIMARY -> MaterialTheme.colorScheme.primaryContainer
        ColorVariante.SECONDARY -> MaterialTheme.colorScheme.secondaryContainer
        ColorVariante.TERTIARY -> MaterialTheme.colorScheme.tertiaryContainer
    }
    val contentColor: Color = when (card.colorFondo) {
        ColorVariante.PRIMARY -> MaterialTheme.colorScheme.onPrimaryContainer
        ColorVariante.SECONDARY -> MaterialTheme.colorScheme.onSecondaryContainer
        ColorVariante.TERTIARY -> MaterialTheme.colorScheme.onTertiaryContainer
    }

    // The clip comes before clickable, so the ripple and touch feedback follow the 14 dp rounded
    // corners.
    Surface(
        modifier = widthModifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        color = containerColor,
        shadowElevation = 1.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Text(text = card.emoji, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(4.dp))
            Text(
                text = card.titulo,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = contentColor,
                maxLines = 2,
            )
            Spacer(Modifier.height(4.dp))
            // Unlike the two-line title, the description has no line limit. It is drawn at 85
            // percent of the content color's opacity.
            Text(
                text = card.descripcion,
                style = MaterialTheme.typography.bodyMedium,
                color = contentColor.copy(alpha = 0.85f),
            )
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = card.cta,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = contentColor,
                )
                Spacer(Modifier.width(6.dp))
                // The arrow only accompanies the call-to-action text, so it has no content
                // description and accessibility services read just the text.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.height(18.dp),
                    tint = contentColor,
                )
            }
        }
    }
}
