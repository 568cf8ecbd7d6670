// Part of the stand-in API server (see ApiServer.kt): the store catalogue. Everything is read from
// catalogue.json (the `catalogue` object) at request time: app version, suggestions, banners,
// categories, deals, search and product details of amazon, amazonuk, ebayus, ebayuk, taobao, tmall.
package ecommerce.com.masikini.server

import com.google.gson.JsonObject
import kotlin.math.max
import kotlin.math.roundToLong

fun ApiServer.catalogueRoutes() {
    // app version and search suggestions
    route("utility/getAppVersion") { call ->
        if (call["platform"] != "android") answer(false, "Unknown platform: ${call["platform"]}")
        else answer(true, "Current version", mapOf("app_version" to catalogue.text("app_version")))
    }
    route("search/getSuggestions") {
        answer(true, "Suggestions", catalogue.texts("suggestions").map { mapOf("name" to it) })
    }

    // banners, categories and sub-categories
    route("images/mobile/{set}") { call ->
        when (call.path[0]) {
            "mobile_slider" -> answer(true, "Banners", catalogue.objects("banners").map {
                mapOf("title" to it.text("title"), "url" to image(it.text("image")))
            })
            "mobile_allcategories" -> answer(true, "Categories", catalogue.objects("categories").map {
                mapOf("title" to it.text("title"), "url" to image(it.text("image")), "category" to it.text("category"))
            })
            else -> answer(false, "No image set ${call.path[0]}")
        }
    }
    route("images/mobile_subcategories/{category}") { call ->
        val category = catalogue.objects("categories").firstOrNull { it.text("category") == call.path[0] }
        if (category == null) answer(false, "No category ${call.path[0]}")
        else answer(true, category.text("title"), category.objects("sub").map {
            mapOf("title" to it.text("title"), "url" to image(it.text("image")))
        })
    }

    // deal groups: the products of the store that name a "deal", grouped in catalogue order
    route("product/ebUSDeals") { call -> deals("ebayus", call["limit"].toIntOrNull() ?: 0) }
    route("product/ebUKDeals") { call -> deals("ebayuk", call["limit"].toIntOrNull() ?: 0) }

    // search: every query word in the title or tags, price_ at most limit (unless "0"), paged
    route("search/am/{query}") { call ->
        search(call, when (call["domain"]) { "us" -> listOf("amazon"); "uk" -> listOf("amazonuk"); else -> listOf("amazon", "amazonuk") })
    }
    route("search/eb/{query}") { call -> search(call, listOf("ebayus", "ebayuk")) }
    route("search/ch/{query}") { call -> search(call, listOf("taobao", "tmall")) }

    // product details
    route("product/am/{id}") { call -> details(call.path[0], "amazon", "amazonuk") { amazon(it) } }
    route("product/eb/{id}") { call -> details(call.path[0], "ebayus", "ebayuk") { ebay(it) } }
    route("product/ch_tb/{id}") { call -> details(call.path[0], "taobao") { china(it) } }
    route("product/ch_tm/{id}") { call -> details(call.path[0], "tmall") { china(it) } }
}

/** The one pricing rule: store price x rate + commission + tax = price_ = initialCost (UGX);
 *  finalCost = price_ + shipping (a share of the cost, at least min_shipping); price 0 costs 0. */
fun ApiServer.costs(store: String, price: Double): Map<String, Long> {
    val rule = catalogue.getAsJsonObject("pricing")
    val cost = price * catalogue.getAsJsonObject("stores").getAsJsonObject(store).number("rate")
    val commission = (cost * rule.number("commission")).roundToLong()
    val tax = (cost * rule.number("tax")).roundToLong()
    val itemPrice = cost.roundToLong() + commission + tax
    val shipping = if (cost <= 0) 0 else max(rule.number("min_shipping").roundToLong(), (cost * rule.number("shipping")).roundToLong())
    return mapOf("price_" to itemPrice, "initialCost" to itemPrice, "commission" to commission, "tax" to tax,
        "shipping" to shipping, "finalCost" to itemPrice + shipping)
}

private fun JsonObject.text(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
private fun JsonObject.number(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.flag(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
private fun JsonObject.texts(key: String): List<String> = getAsJsonArray(key)?.map { it.asString } ?: emptyList()
private fun JsonObject.objects(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

private fun ApiServer.products(vararg stores: String) = catalogue.objects("products").filter { it.text("store") in stores }
private fun ApiServer.find(id: String, vararg stores: String) = products(*stores).firstOrNull { it.text("id") == id }
private fun ApiServer.store(p: JsonObject): JsonObject = catalogue.getAsJsonObject("stores").getAsJsonObject(p.text("store"))
private fun ApiServer.url(p: JsonObject) = store(p).text("url") + p.text("id")
private fun ApiServer.costs(p: JsonObject, price: Double = p.number("price")) = costs(p.text("store"), price)
private fun ApiServer.details(id: String, vararg stores: String, build: ApiServer.(JsonObject) -> Map<String, Any?>) =
    find(id, *stores)?.let { build(it) } ?: answer(false, "No product $id in ${stores.joinToString(" or ")}")

private fun ApiServer.deals(store: String, limit: Int): Map<String, Any?> {
    val groups = products(store).filter { it.text("deal") != "" }.groupBy { it.text("deal") }.map { (category, items) ->
        val deals = (if (limit > 0) items.take(limit) else items).map {
            mapOf("itemId" to it.text("id"), "provider" to store, "image" to image(it.texts("images")[0]), "title" to it.text("title"),
                "price_" to costs(it)["price_"], "price" to it.number("price"), "discount" to it.number("discount").toInt())
        }
        mapOf("category" to category, "deal_count" to deals.size, "deals" to deals)
    }
    return answer(true, "${groups.size} deal groups from $store", groups)
}

private fun ApiServer.search(call: ApiServer.Call, stores: List<String>): Map<String, Any?> {
    val words = call.path[0].replace("%20", " ").lowercase().split(Regex("[^\\p{L}\\p{N}]+"))
        .filter { it.isNotEmpty() }.map { if (it.length > 3) it.removeSuffix("s") else it }
    val limit = call["limit"].toLongOrNull() ?: 0
    val page = max(1, call["page"].toIntOrNull() ?: 1)
    val size = catalogue.number("page_size").toInt().coerceAtLeast(1)
    val hits = products(*stores.toTypedArray()).filter { p ->
        val text = (p.text("title") + " " + p.text("tags")).lowercase()
        words.isNotEmpty() && words.all { text.contains(it) }
    }.filter { limit <= 0 || costs(it)["price_"]!! <= limit }
    val results = hits.drop((page - 1) * size).take(size).map { p ->
        val price = costs(p)["price_"]!!
        val discount = p.number("discount").toLong()
        val saved = if (discount in 1..99) price * discount / (100 - discount) else 0
        mapOf("itemId" to p.text("id"), "url" to url(p), "image" to image(p.texts("images")[0]),
            "title" to p.text("title"), "price_" to "$price", "provider" to p.text("store"), "amountSaved" to "$saved",
            "percentageSaved" to "$discount", "domain" to store(p).text("domain"), "prime" to p.flag("prime"))
    }
    return answer(true, if (results.isEmpty()) "No more results" else "${hits.size} results, page $page", results)
}

private fun ApiServer.amazon(p: JsonObject): Map<String, Any?> {
    val images = p.texts("images").map { image(it) }
    val family = p.text("family")
    val siblings = if (family == "") emptyList() else products(p.text("store")).filter { it.text("family") == family }
    val variations = siblings.map { v ->
        val picture = mapOf("URL" to image(v.texts("images")[0]))
        val attributes = v.getAsJsonObject("attributes").entrySet().map { mapOf("Name" to it.key, "Value" to it.value.asString) }
        mapOf("ASIN" to v.text("id"), "ParentASIN" to family, "MediumImage" to picture, "LargeImage" to picture,
            "VariationAttributes" to mapOf("VariationAttribute" to attributes),
            "ItemAttributes" to mapOf("PackageQuantity" to v.text("stock")), "price_" to costs(v)["price_"])
    }
    return answer(true, "Product details", costs(p) + mapOf("itemId" to p.text("id"), "title" to p.text("title"),
        "url" to url(p), "image" to images[0], "image_" to images[0],
        "imageSets" to images.drop(1).map { mapOf("LargeImage" to mapOf("URL" to it)) },
        "price" to p.number("price"), "discount" to p.number("discount").toInt(), "prime" to p.flag("prime"),
        "stock" to p.number("stock").toInt(), "condition" to "New", "parentASIN" to family, "features" to p.texts("features"),
        "shippingDays" to store(p).text("shippingDays"), "variations" to variations))
}

private fun ApiServer.ebay(p: JsonObject): Map<String, Any?> {
    val images = p.texts("images").map { image(it) }
    val options = p.objects("options")
    val combinations = p.objects("combinations")
    val pictures = p.getAsJsonObject("pictures")?.entrySet()?.map {
        mapOf("VariationSpecificValue" to it.key, "PictureURL" to listOf(image(it.value.asString)))
    }
    fun names(value: (JsonObject) -> List<String>) =
        mapOf("NameValueList" to options.map { mapOf("Name" to it.text("name"), "Value" to value(it)) })
    val variations = if (options.isEmpty()) null else mapOf(
        "VariationSpecificsSet" to names { it.texts("values") },
        "Pictures" to listOfNotNull(pictures?.let {
            mapOf("VariationSpecificName" to options[0].text("name"), "VariationSpecificPictureSet" to it)
        }),
        "Variation" to combinations.map { c ->
            mapOf("VariationSpecifics" to names { listOf(c.getAsJsonObject("values").text(it.text("name"))) })
        })
    // key: the chosen values in NameValueList order, spaces dropped, joined by "_" (EbayVariationAdapter.findMatch)
    val varCombinations = if (options.isEmpty()) null else combinations.associate { c ->
        val key = options.joinToString("_") { c.getAsJsonObject("values").text(it.text("name")).replace(" ", "") }
        val stock = c.number("stock").toInt()
        key to costs(p, c.number("price")) + mapOf("cost" to c.number("price"), "currency" to store(p).text("currency"),
            "quantity" to stock, "quantityAvailable" to stock, "quantitySold" to 0)
    }
    return answer(true, "Product details", costs(p) + mapOf("itemId" to p.text("id"), "title" to p.text("title"),
        "url" to url(p), "image" to images[0], "images" to images.drop(1), "price" to p.number("price"),
        "provider" to p.text("store"), "description" to p.text("description"), "shippingDays" to store(p).text("shippingDays"),
        "hasVariations" to options.isNotEmpty(), "variations" to variations, "varCombinations" to varCombinations))
}

private fun ApiServer.china(p: JsonObject): Map<String, Any?> {
    val host = "//127.0.0.1:$port/img/"
    val options = p.objects("options")
    val pictures = p.getAsJsonObject("pictures")
    // option ids "pid:vid"; a combination's key is ";" + its ids in variation order + ";" (VariationFragmet.setDetails)
    val ids = options.mapIndexed { i, o -> o.texts("values").mapIndexed { j, v -> v to "${1627207 + i}:${28320 + 100 * i + j}" }.toMap() }
    val variations = options.mapIndexed { i, o ->
        mapOf("title" to o.text("name"), "option" to o.texts("values").map { v ->
            val link = pictures?.get(v)?.let { "background:url($host${it.asString}_30x30.jpg) center no-repeat;" }
            mapOf("id" to ids[i][v], "option" to v, "link" to link)
        })
    }
    val varCombinations = p.objects("combinations").associate { c ->
        val key = options.mapIndexed { i, o -> ids[i].getValue(c.getAsJsonObject("values").text(o.text("name"))) }
        ";${key.joinToString(";")};" to costs(p, c.number("price")) + mapOf("stock" to c.number("stock").toInt(),
            "properties" to key.joinToString(";"), "skuId" to p.text("id") + key.joinToString("") { it.substringAfter(":") },
            "price" to "${c.number("price")}", "oversold" to false, "valid" to true)
    }
    return answer(true, "Product details", costs(p) + mapOf("itemId" to p.text("id"), "title" to p.text("title"),
        "itemUrl" to url(p), "images" to p.texts("images").map { "$host${it}_600x600.jpg" },
        "description" to p.texts("description"), "shippingDays" to store(p).text("shippingDays"), "more_details" to url(p),
        "discount" to "${p.number("discount").toInt()}", "variations" to variations, "variation_names" to options.map { it.text("name") },
        "has_color_images" to (pictures != null), "no_color_images" to (pictures == null), "varCombinations" to varCombinations,
        "status" to true))
}
