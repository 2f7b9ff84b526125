/*
 * Builds a Compose button whose label is the name of the active input source from
 * NetworkState.handlers, and which opens a dropdown list of all handlers when tapped. Every size
 * is a fraction of the screen's dp width and height, with a different split when
 * MyAV.lastDensityValue exceeds 1. Picking an entry packs that handler's alias and order, plus
 * this button's index, into a throwaway View. It passes that View to RemoteKeyClickListener and
 * closes the menu. loadList installs ModeButton as the content of a given ComposeView.
 */
package app.input

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixveren.myav.MyAV
import kotlinx.coroutines.launch
import app.raltevio.InputManager
import app.state.NetworkState
import app.click.RemoteKeyClickListener

class ModeButtons {

	@Composable
	fun ModeButton(activity: ComponentActivity, context: Context, index:Int) {
		var expanded by remember { mutableStateOf(false) }
		val listState = rememberLazyListState()
		val scope = rememberCoroutineScope()
		val configuration = LocalConfiguration.current
		val windowWidth = configuration.screenWidthDp.toFloat()
		val windowHeight = configuration.screenHeightDp.toFloat()
		val displayMetrics = activity.resources.displayMetrics
		val scaledDensity = displayMetrics.scaledDensity
		// Geometry example: on an 800x400 dp screen with a density value of 1 or less, the block
		// is 320 dp wide and 240 dp tall. Each button is then 24 dp high (one tenth) and 304 dp
		// wide, with 2.4 dp corners and 9.6 sp text.
		var buttonsWidth = windowWidth * 0.4//fraction
		var buttonsHeight = windowHeight * 0.6
		// Density values above 1 switch to a narrower and taller block, taking 20% of the width
		// and 80% of the height.
		if (MyAV.lastDensityValue > 1) {
			buttonsWidth = windowWidth * 0.2//fraction
			buttonsHeight = windowHeight * 0.8
		}
		val buttonHeight = buttonsHeight/10
		val buttonWidth = buttonsWidth * 0.95
		val cornerRadius = buttonHeight * 0.1
		var fontSize = buttonHeight * 0.4
		// A negative result means no source is active, so the label falls back to "Mode" and keeps
		// the light grey colors.
		val mode = InputManager().indexOfActiveSource()
		var modeBgColor:Color = Color.LightGray
		var modeTextColor:Color = Color.Black
		if (mode >= 0) {
			// mode is used directly as an index into handlers, so any non-negative value must lie
			// inside that list.
			if (NetworkState.handlers[mode].isActive) {
				modeBgColor = Color.DarkGray
				modeTextColor = Color.Yellow
			}
		}
		Box(
			modifier = Modifier
				.border((buttonHeight * 0.04).dp, Color.Black, RoundedCornerShape(cornerRadius.dp))
				.clip(RoundedCornerShape(cornerRadius.dp))
				.background(modeBgColor)
				.width(buttonWidth.dp)
				.height(buttonHeight.dp)
		) {
			// A tap toggles the menu only while NetworkState.pendingCount equals 11; with any
			// other value the tap does nothing.
			Column(
				modifier = Modifier
					.width(buttonWidth.dp)
					.height(buttonHeight.dp)
					.clickable { if (NetworkState.pendingCount == 11) expanded = !expanded },
				verticalArrangement = Arrangement.Center,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				Text(
					text = if (mode >= 0) NetworkState.handlers[mode].name.toString() else "Mode",
					modifier = Modifier,
					color = modeTextColor,
					fontSize = fontSize.sp,
					textAlign = TextAlign.Center
				)
				// The local theme overrides the surface color and the medium shape, which the
				// DropdownMenu takes for its background and corners.
				MaterialTheme(
					colors = MaterialTheme.colors.copy(surface = Color.Yellow),
					shapes = MaterialTheme.shapes.copy(medium = RoundedCornerShape(14.dp))
				) {
					DropdownMenu(
						expanded = expanded,
						onDismissRequest = { expanded = false },
						modifier = Modifier
					) {
						var height:Double = buttonsHeight
						// shrink the menu when there are only a few entries
						if (NetworkState.handlers.size < 9) {
							// With 3 handlers the fraction is 3/9 ≈ 0.333, so a 400 dp tall screen
							// gives 400 × 0.6 × 0.333 = 80 dp. With 9 or more handlers the menu
							// keeps buttonsHeight. The 0.6 factor applies in both density
							// branches.
							val fraction = NetworkState.handlers.size / 9f
							height = windowHeight * 0.6 * fraction
						}
						Column(
							modifier = Modifier.width(buttonsWidth.dp).height(height.dp)
						) {
							LazyColumn(state = listState) {
								// Rows are built by position, and a null entry draws nothing while
								// still counting toward the item total.
								items(NetworkState.handlers.size) { position ->
									val btnHandler = NetworkState.handlers[position]
									if (btnHandler != null) {
										var itemColor:Color = Color.LightGray
										if (btnHandler.isActive) {
											itemColor = Color.DarkGray
										}
										var title = btnHandler.name.toString()
										// Exclamation marks are removed only from the shown title;
										// the alias sent on click is left unchanged.
										title = title.replace("!", "")
										val command = btnHandler.alias
										// Handlers whose alias starts with "NOAVR" get a fixed
										// tint in place of the grey that marks them active or
										// inactive.
										val bgColor:Color = if (command != null && command.startsWith("NOAVR")) Color(0xFFE3C3B8) else itemColor
										Spacer(modifier = Modifier.height(2.dp))
										Row(modifier = Modifier.fillMaxWidth().height(buttonHeight.dp)) {
											BoxWithConstraints(
												modifier = Modifier
													.border((0.04 * buttonHeight).dp, Color.Black, RoundedCornerShape(cornerRadius.dp))
													.clip(RoundedCornerShape(cornerRadius.dp))
													.background(bgColor)
													.height(buttonHeight.dp)
													.width(buttonWidth.dp)
											) {
												Column(
													modifier = Modifier
														.padding(2.dp)
														.fillMaxWidth()
														.clickable {
															// The click is handed on as a bare View: the tag
															// carries the command and the content description
															// carries this button's index and the handler's key row,
															// joined by "%-%".
															val view = View(context)
															view.tag = NetworkState.handlers[position].alias.toString()
															view.contentDescription = index.toString() + "%-%" + NetworkState.handlers[position].order
															// A new listener is created for every click and gets
															// the view at once. The menu closes after onClick
															// returns.
															RemoteKeyClickListener().onClick(view)
															expanded = false
														},
													horizontalAlignment = Alignment.CenterHorizontally
												) {
													var itemBgColor:Color = Color.Green
													var itemBorderColor:Color = Color.Black
													var itemTextColor:Color = Color.Black
													// Active entries get yellow text on the dark grey
													// row background chosen above.
													if (NetworkState.handlers[position].isActive) {
														itemBgColor = Color.Yellow
														itemTextColor = Color.Yellow
													}
													Text(
														text = title,
														color = itemTextColor,
														fontSize = fontSize.sp
													)
												}
											}
										}
									}
								}
								// scroll so that the current entry is near the top of the list
								scope.launch {
									// Example: an inputIndex of 10 scrolls to item 7, which leaves
									// the current entry with three entries above it. Any index
									// below 7 scrolls to the top. The scroll happens only while
									// pendingCount equals 11.
									if (NetworkState.pendingCount == 11) {
										var scrollIndex = MyAV.inputIndex
										if (scrollIndex < 7) {
											scrollIndex = 0
										} else {
											scrollIndex -= 3
										}
										listState.scrollToItem(scrollIndex)
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * setContent replaces whatever the ComposeView showed before. index is passed through
	 * unchanged and ends up in each click's content description.
	 */
	fun loadList(activity: ComponentActivity, context: Context, view: ComposeView, index: Int) {
		view.setContent {
			ModeButton(activity, context, index)
		}
	}
}
