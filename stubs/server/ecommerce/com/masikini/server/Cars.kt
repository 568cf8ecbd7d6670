// Part of the stand-in API server (see ApiServer.kt): the car catalogue of cars.json.
// Prices are in GBP (price_ is the UGX value at the "gbp" rate), import costs in UGX, tax rows in
// USD (Taxes_ and Total_ are UGX at the "usd" rate). The Kampala total (finalCost) is the car, the
// commission, sea freight to Mombasa and the Mombasa-Kampala leg for the body (4x4 for an SUV).
package ecommerce.com.masikini.server

import java.net.URLDecoder
import java.util.Locale

private const val CAR_PAGE = 5 // small, so that a make of the catalogue runs to a second page

private class CarAdvert(
    val id: String, val make: String, val model: String, val trim: String, val year: Int,
    val condition: String, val body: String, val price: Long, val mileage: Long, val distance: Int,
    val engine: String, val transmission: String, val fuel: String, val doors: Int, val seats: Int,
    val owners: Int, val description: String, val images: List<String>,
    val shipping_mom: Long, val shippingDays: String
)

private class TaxRow(
    val Make: String, val Model: String, val Year: String, val Version: String,
    val Description: String, val Value: Double, val Taxes: Double
)

private class CarData(
    val gbp: Long, val usd: Long, val commission: Double, val shipping_kla_2wd: Long,
    val shipping_kla_4x4: Long, val prices: List<Long>, val adverts: List<CarAdvert>, val taxes: List<TaxRow>
)

private fun number(n: Number) = String.format(Locale.US, "%,d", n.toLong())

fun ApiServer.carRoutes() {
    val data = gson.fromJson(cars, CarData::class.java)

    fun option(uri: String, name: String, name_: String, count: Int) =
        mapOf("uriValue" to uri, "displayName" to name, "displayName_" to name_, "count" to "$count")

    fun taxRows(make: String, model: String, year: String) = data.taxes.filter {
        it.Make.equals(make, true) && it.Model.equals(model, true) &&
            (year.isBlank() || year == "null" || it.Year == year)
    }

    // The options of a marketplace options URL, counted over the adverts its make/model pick.
    route("cars/proxy") { call ->
        val url = call["url"]
        if (url.isBlank()) return@route answer(false, "No url given")
        val query = url.substringAfter('?', "").split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val make = query["make"] ?: ""
        val model = query["model"] ?: ""
        val ofMake = data.adverts.filter { make.isEmpty() || it.make.equals(make, true) }
        val picked = ofMake.filter { model.isEmpty() || it.model.equals(model, true) }
        val options = mapOf(
            "make" to data.adverts.groupBy { it.make }.toSortedMap().map { (name, ads) -> option(name, name, name, ads.size) },
            "model" to if (make.isEmpty()) emptyList() else
                ofMake.groupBy { it.model }.toSortedMap().map { (name, ads) -> option(name, name, name, ads.size) },
            "price-from" to data.prices.map { p ->
                option("$p", "£${number(p)}", "UGX ${number(p * data.gbp)}", picked.count { it.price >= p })
            },
            "price-to" to data.prices.map { p ->
                option("$p", "£${number(p)}", "UGX ${number(p * data.gbp)}", picked.count { it.price <= p })
            }
        )
        answer(true, "${picked.size} cars", mapOf("resultCount" to "${picked.size}", "options" to options))
    }

    // message is the total count (an Int, as CarSearchModel reads it); results are one page.
    route("cars/search") { call ->
        val from = call["price-from"].toLongOrNull()
        val to = call["price-to"].toLongOrNull()
        val found = data.adverts.filter {
            (call["make"].isEmpty() || it.make.equals(call["make"], true)) &&
                (call["model"].isEmpty() || it.model.equals(call["model"], true)) &&
                (from == null || it.price >= from) && (to == null || it.price <= to) &&
                (call["onesearchad"].isEmpty() || it.condition.equals(call["onesearchad"], true))
        }
        val sorted = when (call["sort"]) {
            "price-desc" -> found.sortedByDescending { it.price }
            "price-asc" -> found.sortedBy { it.price }
            "distance" -> found.sortedBy { it.distance }
            "make" -> found.sortedWith(compareBy({ it.make }, { it.model }, { it.price }))
            "model" -> found.sortedWith(compareBy({ it.model }, { it.make }, { it.price }))
            "mileage" -> found.sortedBy { it.mileage }
            "year-desc" -> found.sortedByDescending { it.year }
            else -> found // "", "relevance": catalogue order
        }
        val page = maxOf(1, call["page"].toIntOrNull() ?: 1)
        val results = sorted.drop((page - 1) * CAR_PAGE).take(CAR_PAGE).map {
            mapOf(
                "id" to it.id, "price" to it.price, "price_" to it.price * data.gbp, "image" to image(it.images[0]),
                "title" to "${it.year} ${it.make} ${it.model} ${it.trim}",
                "specs" to listOf("${it.year}", it.body, "${number(it.mileage)} miles", it.engine, it.transmission, it.fuel)
            )
        }
        mapOf("status" to true, "message" to found.size, "results" to results)
    }

    route("cars/details/{id}") { call ->
        val ad = data.adverts.find { it.id == call.path[0] }
            ?: return@route answer(false, "No car with id ${call.path[0]}")
        val title = "${ad.year} ${ad.make} ${ad.model} ${ad.trim}"
        val initial = ad.price * data.gbp
        val commission = Math.round(initial * data.commission)
        val kla = if (ad.body == "SUV") data.shipping_kla_4x4 else data.shipping_kla_2wd
        val tax = taxRows(ad.make, ad.model, "${ad.year}").firstOrNull()?.let { Math.round(it.Taxes * data.usd) } ?: 0L
        answer(true, title, mapOf(
            "vehicle" to mapOf(
                "make" to ad.make, "model" to ad.model, "trim" to ad.trim, "year" to "${ad.year}",
                "condition" to ad.condition, "imported" to false,
                "keyFacts" to mapOf(
                    "manufactured-year" to "${ad.year}", "body-type" to ad.body, "mileage" to "${number(ad.mileage)} miles",
                    "engine-size" to ad.engine, "transmission" to ad.transmission, "fuel-type" to ad.fuel,
                    "doors" to "${ad.doors}", "seats" to "${ad.seats}", "owners" to "${ad.owners}"
                )
            ),
            "advert" to mapOf(
                "title" to title, "description" to ad.description, "price" to ad.price, "price_" to initial,
                "formattedMakeModel" to "${ad.make} ${ad.model}", "stockType" to ad.condition.uppercase(),
                "mainImageUrl" to image(ad.images[0]), "imageUrls" to ad.images.map { image(it) },
                "images" to ad.images.map { mapOf("src" to image(it), "autotraderAllocated" to false) }
            ),
            "extra" to mapOf(
                "tax" to tax, "commission" to commission.toDouble(), "price_" to initial, "initialCost" to initial,
                "shipping_mom" to ad.shipping_mom, "shipping_kla_2wd" to data.shipping_kla_2wd,
                "shipping_kla_4x4" to data.shipping_kla_4x4,
                "finalCost" to initial + commission + ad.shipping_mom + kla, "shippingDays" to ad.shippingDays
            ),
            "pageData" to mapOf("ods" to mapOf("advertId" to ad.id))
        ))
    }

    // The URA tax rows for a make, model and year; an empty list when the car has none.
    route("cars/taxes") { call ->
        if (call["make"].isBlank() || call["model"].isBlank())
            return@route answer(false, "make and model are needed", emptyList<Any>())
        val rows = taxRows(call["make"], call["model"], call["year"]).map {
            mapOf(
                "Description" to it.Description, "Make" to it.Make, "Model" to it.Model, "Year" to it.Year,
                "Version" to it.Version, "Value" to it.Value, "Taxes" to "${it.Taxes.toLong()}",
                "Taxes_" to Math.round(it.Taxes * data.usd), "Total" to "${(it.Value + it.Taxes).toLong()}",
                "Total_" to Math.round((it.Value + it.Taxes) * data.usd)
            )
        }
        answer(true, if (rows.isEmpty()) "No taxes found for this car" else "${rows.size} tax rows", rows)
    }
}
