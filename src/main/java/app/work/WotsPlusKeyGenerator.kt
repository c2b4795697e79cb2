/*
 * Keeps four untyped slots, first, second, third and target, whose contents are set by the
 * constructor used, and most methods cast them to the types they need, so a method works only on
 * an instance built for it and otherwise fails with ClassCastException. One setup computes WOTS+
 * hash chains: the c0_2 constructor stores parameters and a keyed hash, setSeeds stores the secret
 * and public seeds, and chain and generatePublicKey then read them. Other setups hold copied
 * parser maps, wrap action-mode callbacks and menus, track HTTP call deques, delete a row by id
 * inside a Room transaction, filter repeated push keys, or render, crop and save a photo editor
 * image.
 */
package app.work

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.c0_2
import androidx.recyclerview.widget.t0_2
import androidx.room.w0_2
import androidx.work.impl.WorkDatabase_Impl
import arrays.ByteTools
import collection.CompactMap
import collection.SimpleMap
import collection.SparseMap
import compat.ActionModeWrapper
import compat.CompatActionMode
import compat.CompatActionModeCallback
import compatmenu.CompatMenu
import compatmenu.CompatMenuItemWrapper
import compatmenu.CompatMenuWrapper
import crypto.HashDigest
import errors.Errors
import guards.Guard
import hashing.AddressBuilder
import hashing.DigestFactory
import hashing.HashAddress
import hashing.HashSource
import hashing.KeyedHash
import http.HttpCall
import httpsupport.HttpSupport
import httpsupport.NamedThreadFactory
import ja.burhanrashid52.photoeditor.PhotoEditorView
import keys.WotsPublicKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import menuitems.CompatMenuItem
import org.bouncycastle.crypto.digests.SHA3Digest
import org.bouncycastle.crypto.digests.SHAKEDigest
import photo.DrawingView
import photo.SaveResult
import photo.SaveSettings
import photo.SaveSuccess
import serialization.KeyParser
import serialization.KeySerialization
import serialization.ParametersParser
import serialization.ParametersSerialization
import serialization.ParserIndex
import serialization.SerializationRegistry
import storage.Repository
import support.Component
import tasks.SaveTask
import java.security.GeneralSecurityException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Stack
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WotsPlusKeyGenerator : Repository, CompatActionModeCallback, Component
{
	// In the WOTS+ setup, first is the KeyedHash, second the secret seed, third the public seed
	// and target the c0_2 parameters.
	@JvmField var first : Any? = null
	@JvmField var second : Any? = null
	@JvmField var third : Any? = null
	@JvmField var target : Any? = null

	constructor()
	{

	}

	// Stores only the source in target; the other three slots stay null.
	constructor(source : HashSource)
	{
		target = source
	}

	constructor(target : Any?)
	{
		this.target = target
	}

	// Reads params.a as the digest size and params.d as the digest, wraps the digest in a
	// KeyedHash of that size, and allocates second and third as digest-size arrays that setSeeds
	// later replaces. Both null checks call c_2.i with a message before throwing
	// NullPointerException.
	constructor(params : c0_2?)
	{
		if (params == null)
		{
			com.sun.jna.c_2.i("params == null")
			throw NullPointerException()
		}
		target = params
		val digestSize = params.a
		val digest : HashDigest? = params.d as HashDigest?
		val keyedHash : KeyedHash = KeyedHash()
		if (digest == null)
		{
			com.sun.jna.c_2.i("digest == null")
			throw NullPointerException()
		}
		keyedHash.digest = DigestFactory.create(digest)
		keyedHash.size = digestSize
		first = keyedHash
		second = ByteArray(digestSize)
		third = ByteArray(digestSize)
	}

	// Copies each registry map, so registerParser and registerSerializer add to these copies and
	// not to the registry; first holds the key parsers and third the parameters parsers.
	constructor(registry : SerializationRegistry)
	{
		target = HashMap(registry.keySerializers)
		first = HashMap(registry.keyParsers)
		second = HashMap(registry.parametersSerializers)
		third = HashMap(registry.parametersParsers)
	}

	constructor(mode : Int)
	{
		// Mode 5 gives four HashMaps, 8 sparse and compact maps, 9 four SHAKE and SHA3 digests of
		// the given bit sizes, and any other value gives three ArrayDeques for cancelAll and
		// finished, leaving target null.
		when (mode)
		{
			5 -> {
                target = HashMap<Any, Any>()
                first = HashMap<Any, Any>()
                second = HashMap<Any, Any>()
                third = HashMap<Any, Any>()
            }
			8 -> {
                target = CompactMap(0)
                first = SparseArray<Any?>()
                second = SparseMap(null)
                third = CompactMap(0)
            }
			9 -> {
                target = SHAKEDigest(128)
                third = SHAKEDigest(256)
                second = SHA3Digest(256)
                first = SHA3Digest(512)
            }
			else -> {
                first = ArrayDeque<Any>()
                second = ArrayDeque<Any>()
                third = ArrayDeque<Any>()
            }
		}
	}

	// Needs target to be an ActionMode.Callback and first a Context; the mode is replaced by its
	// cached wrapper from findMenuHolder, and item must be a CompatMenuItem to be wrapped.
	override fun onActionItemClicked(mode : CompatActionMode, item : MenuItem) : Boolean {return (target as ActionMode.Callback).
			onActionItemClicked(findMenuHolder(mode), CompatMenuItemWrapper(first as Context, item as CompatMenuItem))}

	@Synchronized
	fun cancelAll()
	{
		// Any element in the first or second deque throws, NullPointerException for null and
		// ClassCastException otherwise, so calls in third are cancelled only when both of those
		// deques are empty.
		for (call in first as ArrayDeque<Any?>) {
            if (call == null) throw NullPointerException()
            throw ClassCastException()
        }

		for (call in second as ArrayDeque<Any?>) {
            if (call == null) throw NullPointerException()
            throw ClassCastException()
        }

		for (call in third as ArrayDeque<HttpCall>)
		{
			call.cancel()
		}
	}

	override fun onCreateActionMode(mode: CompatActionMode, menu: Menu): Boolean {
		val callback = target as ActionMode.Callback
		val wrapper = findMenuHolder(mode)
		// third caches one CompatMenuWrapper per original menu, shared with onPrepareActionMode,
		// so the callback sees the same wrapped menu in both calls; on a miss, menu must be a
		// CompatMenu.
		val menus = third as SimpleMap<Menu, Menu?>
		var nMenu = menus.get(menu)

		if (nMenu == null) {
			nMenu = CompatMenuWrapper(first as Context, menu as CompatMenu)
			menus.put(menu, nMenu)
		}

		return callback.onCreateActionMode(wrapper, nMenu)
	}

	override fun onPrepareActionMode(mode: CompatActionMode, menu: Menu): Boolean { val callback = target as ActionMode.Callback
		val wrapper = findMenuHolder(mode)
		val menus = third as SimpleMap<Menu, Menu?>
		var nMenu = menus.get(menu)

		if (nMenu == null) {
			nMenu = CompatMenuWrapper(first as Context, menu as CompatMenu)
			menus.put(menu, nMenu)
		}

		return callback.onPrepareActionMode(wrapper, nMenu) }

	override fun onDestroyActionMode(mode: CompatActionMode) { (target as ActionMode.Callback).onDestroyActionMode(
			findMenuHolder(mode)) }

	// Applies maxChainLength steps of the WOTS+ chaining function to startHash: each step XORs the
	// previous value with a mask and then hashes it with a key, both derived from the public seed
	// in third at an address whose hashAddress is the step index. Steps run from the innermost
	// recursion outward, so chain(x, 3) uses hashAddress 0, then 1, then 2. Returns null when
	// Errors.illegalArgument returns after a failed check.
	fun chain(startHash : ByteArray, maxChainLength : Int, address : HashAddress) : ByteArray?
	{
		val keyedHash : KeyedHash = first as KeyedHash
		val params : c0_2 = target as c0_2
		val digestSize : Int = params.a
		val keyAddress : HashAddress
		val maskAddress : HashAddress
		val key : ByteArray
		val previous : ByteArray?
		val mask : ByteArray

		// startHash must be exactly the digest size, params.a bytes.
		if (startHash.size != digestSize)
        {
            Errors.illegalArgument("startHash needs to be " + digestSize + "bytes")
            return null
        }

		address.toBytes()
		// params.b is the chain length w, so the largest allowed count is w - 1; with w = 16, 15
		// passes and 16 is rejected.
		if (maxChainLength > params.b - 1)
        {
            Errors.illegalArgument("max chain length must not be greater than w")
            return null
        }

		// Zero steps is the base case and returns the input array itself.
		if (maxChainLength == 0)
        {
            return startHash
        }

		// Computes the value after maxChainLength - 1 steps first; the same address is passed down
		// and only this step's hashAddress is set below.
		previous = chain(startHash, maxChainLength - 1, address)
		val keyBuilder : AddressBuilder = AddressBuilder(1)
		keyBuilder.layerAddress = address.layerAddress
		keyBuilder.treeAddress = address.treeAddress
		keyBuilder.otsAddress = address.otsAddress
		keyBuilder.chainAddress = address.chainAddress
		// The step index is one below the step count, so the last of n steps uses hashAddress n -
		// 1.
		keyBuilder.hashAddress = maxChainLength - 1
		keyBuilder.keyAndMask = 0
		keyAddress = HashAddress(keyBuilder)
		key = keyedHash.derive(third as ByteArray, keyAddress.toBytes())
		val maskBuilder : AddressBuilder = AddressBuilder(1)
		maskBuilder.layerAddress = keyAddress.layerAddress
		maskBuilder.treeAddress = keyAddress.treeAddress
		maskBuilder.otsAddress = keyAddress.otsAddress
		maskBuilder.chainAddress = keyAddress.chainAddress
		maskBuilder.hashAddress = keyAddress.hashAddress
		// The mask address equals the key address except for keyAndMask, 0 for the key and 1 for
		// the mask, so the two derived values differ.
		maskBuilder.keyAndMask = 1
		maskAddress = HashAddress(maskBuilder)
		mask = keyedHash.derive(third as ByteArray, maskAddress.toBytes())
		val masked = ByteArray(digestSize)

		// XORs byte by byte over the digest size; previous has that size because the recursive
		// call passed the same length checks.
		for (index in 0 until digestSize)
		{
			masked[index] = (previous!![index].toInt() xor mask[index].toInt()).toByte()
		}

		// Both the derived key and the masked input must match the keyed hash size before compute
		// is called.
		if (key.size != keyedHash.size)
        {
            Errors.illegalArgument("wrong key length")
            return null
        }

		if (digestSize != keyedHash.size)
        {
            Errors.illegalArgument("wrong in length")
            return null
        }

		return keyedHash.compute(0, key, masked)
	}

	// The Any? constructor is chosen because target is typed Any?, so the copy shares only target
	// and leaves first, second and third null.
	fun copy() : WotsPlusKeyGenerator { return WotsPlusKeyGenerator(target) }

	fun deleteById(id : String?)
	{
		// Needs target to be the work database and second the DeleteByIdStatement; the statement
		// is taken with a() and handed back with h() in the finally block.
		val database = target as WorkDatabase_Impl
		database.assertNotSuspendingTransaction()
		val sharedStatement: w0_2 = second as DeleteByIdStatement
		val statement = sharedStatement.a()

		// A null id is bound as SQL NULL at parameter 1 rather than rejected.
		if (id == null)
		{
			statement.bindNull(1)
		}
		else
		{
			statement.bindString(1, id)
		}

		// If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
		// rolls the delete back; the statement is handed back either way.
		database.beginTransaction()

		try
		{
			statement.executeUpdateDelete()
			database.setTransactionSuccessful()
		}
		finally
		{
			database.endTransaction()
			sharedStatement.h(statement)
		}
	}

	fun finished(call: HttpCall) {
		val running = third as ArrayDeque<Any?>

		// Removes the finished call from the running deque under the lock; a call that was not
		// there raises AssertionError.
		synchronized(this) {
			if (!running.remove(call)) {
				throw AssertionError("Call wasn't in-flight!")
			}
		}

		val emptyBytes = HttpSupport.EMPTY_BYTES
		val list = ArrayList<Any?>()
		synchronized(this) {
			// A non-null head of the first deque throws ClassCastException, and a null head throws
			// NullPointerException unless the second deque holds at least 64 entries.
			val iterator = (first as ArrayDeque<Any?>).iterator()
			if (iterator.hasNext()) {
				if (iterator.next() != null) throw ClassCastException()
				if ((second as ArrayDeque<Any?>).size < 64) throw NullPointerException()
			}

			synchronized(this) {
				(second as ArrayDeque<Any?>).size
				(third as ArrayDeque<Any?>).size
			}
		}

		if (list.size > 0) {
			if (list[0] == null) {
				synchronized(this) {
					// Creates the executor in target once, on first need: no core threads, no
					// thread limit, idle threads kept 60 seconds, and a SynchronousQueue that
					// hands each task straight to a thread.
					if (target as ThreadPoolExecutor? == null) {
						val unit = TimeUnit.SECONDS
						val queue = SynchronousQueue<Runnable>()
						val name = HttpSupport.CLIENT_NAME + " Dispatcher"
						val threadFactory = NamedThreadFactory(name, false)
						target = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
					}
				}
				throw NullPointerException()
			}
			Guard.fail()
		}
	}

	// Looks up the wrapper for mode by identity in the second list and appends a new one on a
	// miss, so every callback for one mode receives the same ActionModeWrapper; null entries are
	// skipped.
	fun findMenuHolder(mode : CompatActionMode) : ActionModeWrapper
	{
		val wrappers : ArrayList<ActionModeWrapper?> = second as ArrayList<ActionModeWrapper?>
		val size : Int = wrappers.size

		for (index in 0 until size)
		{
			val wrapper = wrappers[index]

			if (wrapper != null && wrapper.wrapped === mode)
            {
                return wrapper
            }
		}

		val wrapper = ActionModeWrapper(first as Context, mode)
		wrappers.add(wrapper)

		return wrapper
	}

	// Builds one chain per index from 0 to params.c - 1: the chain start is derived from the
	// secret seed in second and ByteTools.toBigEndian(32, index), then chained the full w - 1
	// steps at an address whose chainAddress is the index. setSeeds must have run first, and a
	// null from chain leads to the NullPointerException in the checks below.
	fun generatePublicKey(address : HashAddress) : WotsPublicKey?
	{
		val params : c0_2 = target as c0_2
		val publicKey = arrayOfNulls<ByteArray>(params.c)
		var current : HashAddress = address
		var index = 0

		while (index < params.c) {
			val builder = AddressBuilder(1)
			builder.layerAddress = current.layerAddress
			builder.treeAddress = current.treeAddress
			builder.otsAddress = current.otsAddress
			builder.chainAddress = index
			builder.hashAddress = current.hashAddress
			builder.keyAndMask = current.keyAndMask
			current = HashAddress(builder)

			if (index < 0 || index >= params.c) { Errors.illegalArgument("index out of bounds"); return null } else {
				publicKey[index] = chain((first as KeyedHash).derive(second as ByteArray, ByteTools.toBigEndian(32, index)), params.b - 1, current)
				++index
			}
		}

		val result = WotsPublicKey()

		if (params == null)
        {
            com.sun.jna.c_2.i("params == null")
            throw NullPointerException()
        }

		// Every chain value must be non-null, there must be params.c of them, and each must be
		// params.a bytes long; otherwise NullPointerException is thrown, after
		// Errors.illegalArgument for the size checks.
		for (chainValue in publicKey)
        {
            if (chainValue == null)
            {
                com.sun.jna.c_2.i("publicKey byte array == null")
                throw NullPointerException()
            }
        }

		if (publicKey.size != params.c)
        {
            Errors.illegalArgument("wrong publicKey size")
            throw NullPointerException()
        }

		for (chainValue in publicKey)
		{
			if (chainValue!!.size != params.a)
            {
                Errors.illegalArgument("wrong publicKey format")
                throw NullPointerException()
            }
		}

		result.key = ByteTools.deepCopy(publicKey)

		return result
	}

	// Only the layer, tree and OTS addresses are copied, so the derived key does not depend on the
	// chain, hash or keyAndMask fields of the input address.
	fun prfKey(seed : ByteArray, address : HashAddress) : ByteArray?
	{
		val keyedHash : KeyedHash = first as KeyedHash
		val builder = AddressBuilder(1)
		builder.layerAddress = address.layerAddress
		builder.treeAddress = address.treeAddress
		builder.otsAddress = address.otsAddress
		val keyAddress: HashAddress = HashAddress(builder)
		return keyedHash.derive(seed, keyAddress.toBytes())
	}

	// Both seeds must be digest-size; on any failure the method returns and the earlier seeds
	// stay. second becomes the secret seed used by generatePublicKey, and third the public seed
	// used by chain.
	fun setSeeds(secretKeySeed : ByteArray, publicSeed : ByteArray?) {
        val digestSize = (target as c0_2).a

        if (secretKeySeed.size != digestSize) {
            Errors.illegalArgument("size of secretKeySeed needs to be equal to size of digest")
            return
        } else if (publicSeed == null) {
            com.sun.jna.c_2.i("publicSeed == null")
            return
        } else if (publicSeed.size != digestSize) {
            Errors.illegalArgument("size of publicSeed needs to be equal to size of digest")
            return
        } else {
            second = secretKeySeed
            third = publicSeed
        }
    }

	// Stores the first two distinct keys in first and second, and creates the HashSet in third
	// only when a third distinct key arrives, seeding it with both. Example: a gives false, a
	// again true, b false, c creates {a, b} and adds c for false, then b is caught by the
	// second-slot check and gives true.
	fun isDuplicate(pushKey: String): Boolean {
		if (first as String? == null) {
			first = pushKey
			return false
		} else if ((first as String?)?.equals(pushKey) == true) {
			return true
		}

		if (second as String? == null) {
			second = pushKey

			return false
		} else if ((second as String?)?.equals(pushKey) == true) {
			return true
		}

		if (third as java.util.HashSet<String>? == null) {
			third = HashSet<String>(16)

			(third as HashSet<String>).add(first as String)
			(third as HashSet<String>).add(second as String)
		}

		// HashSet.add returns false for a key already present, so the negation reports a
		// duplicate.
		return !(third as java.util.HashSet<String>).add(pushKey)
	}

	@Throws(GeneralSecurityException::class)
	fun registerParser(parser : KeyParser) {
		// Parsers are keyed by the KeySerialization class together with the parser's object
		// identifier, in the copied key parser map held in first.
		val key: ParserIndex = ParserIndex(KeySerialization::class.java, parser.objectIdentifier)
		val parsers = first as java.util.HashMap<ParserIndex, KeyParser>

		if (parsers.containsKey(key))
		{
			val existing = parsers[key] as KeyParser
			// An equal parser already registered is a no-op; a non-equal one is reported through
			// t0_2.v, and the existing entry is kept.
			if (existing == parser && parser == existing)
			{
				return
			}
			else
			{
				t0_2.v("Attempt to register non-equal parser for already existing object of type: ",
					key)
				return
			}
		}

		parsers[key] = parser
	}

	@Throws(GeneralSecurityException::class)
	fun registerSerializer(parser: ParametersParser) {
		// Stores the parser in third, the copied parameters parser map, keyed by
		// ParametersSerialization and the object identifier; duplicates are handled as in
		// registerParser.
		val key = ParserIndex(ParametersSerialization::class.java, parser.objectIdentifier)
		val parsers = third as HashMap<ParserIndex, ParametersParser>

		if (parsers.containsKey(key))
		{
			val existing = parsers[key] as ParametersParser
			if (existing == parser && parser == existing)
			{
				return
			}
			else
			{
				t0_2.v("Attempt to register non-equal parser for already existing object of type: ",
					key)
				return
			}
		}

		parsers[key] = parser
	}

	// Needs first to be the editor helper, second the SaveSettings, third the DrawingView and
	// target the PhotoEditorView. The view is rendered to an ARGB_8888 bitmap, cropped to its
	// non-transparent bounds when transparency is enabled, and saved by SaveTask on the IO
	// dispatcher; on success with clearViewsEnabled, the editor's added views and history are
	// reset.
	suspend fun saveImage(str: String): SaveResult {
		(first as EditorHelper).prepareForSave()
		(third as DrawingView).destroyDrawingCache()
		val transparencyEnabled = (second as SaveSettings).transparencyEnabled
		val editorView: View = target as PhotoEditorView
		val bitmap: Bitmap
		if (transparencyEnabled) {
			val source = Bitmap.createBitmap(editorView.width, editorView.height, Bitmap.Config.ARGB_8888)
			editorView.draw(Canvas(source))
			var width: Int = source.width
			var height: Int = source.height
			// Pixels are read row by row, so pixel (x, y) is at index width * y + x; a pixel
			// counts as empty only when its whole ARGB value is 0.
			val pixels = IntArray(source.height * source.width)
			source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
			// Crop away fully transparent borders: first the leftmost non-empty column
			var left = 0
            // If no column has a non-empty pixel, left falls back to 0, and so do the later
            // bounds, leaving the full bitmap.
            findLeft@ while (true) {
                if (left >= source.width) {
                    left = 0
                    break
                }
                var y = 0
                while (true) {
                    if (y >= source.height) {
                        left++
                        continue@findLeft
                    }
                    if (pixels[(source.width * y) + left] != 0) {
                        break@findLeft
                    }
                    y++
                }
            }
            // Topmost non-empty row, scanning from the left edge
            var top = 0
            findTop@ while (true) {
                if (top >= source.height) {
                    top = 0
                    break
                }
                // Scanning starts at left because the columns before it are known to be empty.
                var x = left
                while (true) {
                    if (x >= source.width) {
                        top++
                        continue@findTop
                    }
                    if (pixels[(source.width * top) + x] != 0) {
                        break@findTop
                    }
                    x++
                }
            }
            // Rightmost non-empty column, scanning from the right
            var right: Int = source.width - 1
            // If no pixel is found, width keeps source.width; otherwise it is set once, from the
            // first hit.
            if (left <= right) {
                findRight@ while (true) {
                    var y: Int = source.height - 1
                    if (top <= y) {
                        while (true) {
                            if (pixels[(source.width * y) + right] != 0) {
                                // width and height end up one past the last non-empty column and
                                // row indices, and the crop size is taken from them minus left and
                                // top.
                                width = right + 1
                                break@findRight
                            }
                            if (y == top) {
                                break
                            }
                            y--
                        }
                    }
                    if (right == left) {
                        break
                    }
                    right--
                }
            }
            // Bottommost non-empty row, scanning from the bottom
            var bottom: Int = source.height - 1
            if (top <= bottom) {
                findBottom@ while (true) {
                    var x: Int = source.width - 1
                    if (left <= x) {
                        while (true) {
                            if (pixels[(source.width * bottom) + x] != 0) {
                                height = bottom + 1
                                break@findBottom
                            }
                            if (x == left) {
                                break
                            }
                            x--
                        }
                    }
                    if (bottom == top) {
                        break
                    }
                    bottom--
                }
            }
            // Example: in a 100 by 80 bitmap whose only opaque pixels fill columns 10 to 19 and
            // rows 5 to 9, left is 10, top 5, width 20 and height 10, so the crop starts at (10,
            // 5) and is 10 by 5.
            bitmap = Bitmap.createBitmap(source, left, top, width - left, height - top)
        } else {
            bitmap = Bitmap.createBitmap(editorView.width, editorView.height, Bitmap.Config.ARGB_8888)
            editorView.draw(Canvas(bitmap))
        }
        // The save runs in SaveTask on Dispatchers.IO, and this function suspends until it returns
        // a SaveResult.
        val result: SaveResult = withContext(Dispatchers.IO, SaveTask(10, bitmap, this, str, null))
        if (result is SaveSuccess && (second as SaveSettings).clearViewsEnabled) {
            val helper = first as EditorHelper
            val drawingView = third as DrawingView?
            val parent: ViewGroup = helper.parentView as PhotoEditorView
            val history = helper.history as ViewHistory
            val addedViews = history.addedViews as ArrayList<View>
            val size = addedViews.size
            // Removes every added view; the drawing view is re-added only if it was among them,
            // which must be checked before addedViews is cleared.
            for (index in 0 until size) {
                parent.removeView(addedViews[index])
            }
            if (drawingView != null && addedViews.contains(drawingView)) {
                parent.addView(drawingView)
            }
            // Clearing the added and redo views plus the drawing strokes empties the undo and redo
            // state, and invalidate redraws the blank drawing view.
            addedViews.clear()
            (history.redoViews as Stack<*>).clear()
            if (drawingView != null) {
                drawingView.strokes.clear()
                drawingView.undoneStrokes.clear()
                drawingView.invalidate()
            }
        }
        return result
    }
}
