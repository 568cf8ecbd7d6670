/*
 * Shows one row per car tax result, with make, model, year and version copied straight from the
 * data. Three money lines, in dollars, UGX and a UGX total, are formatted through the core's
 * formatCash. As in the search adapter, the core is created when a holder is created and must
 * exist before any bind.
 */
package ecommerce.com.masikini.nav.cars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.CarTaxModel
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class CarTaxAdapter(internal var data: ArrayList<CarTaxModel.CarTaxResult>)
    : RecyclerView.Adapter<CarTaxAdapter.ViewHolder>(){
    lateinit var masikiniCore : MasikiniApplicationCore
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.car_tax, viewGroup, false)
        masikiniCore = MasikiniApplicationCore(viewGroup.context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        holder.title.text = data[i].description_
        holder.make.text = data[i].make
        holder.model.text = data[i].model
        holder.year.text = data[i].year
        holder.version.text = data[i].version
        // When taxes is null, let returns null and String.plus writes it as text, so the row shows
        // "$ null".
        holder.uraValDl.text = "$ ".plus(data[i].taxes?.let { masikiniCore.formatCash(it) })
        // taxes_ is turned into text before formatting, since formatCash works on strings.
        holder.uraValUg.text = "UGX ".plus(masikiniCore.formatCash(data[i].taxes_.toString()))
        // A null total_ likewise shows as "UGX null".
        holder.total.text = "UGX ".plus(data[i].total_?.let { masikiniCore.formatCash(it.toString()) })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var title: TextView = view.findViewById(R.id.dets_title)
        internal var make: TextView = view.findViewById(R.id.make)
        internal var model: TextView = view.findViewById(R.id.model)
        internal var year: TextView = view.findViewById(R.id.year)
        internal var version: TextView = view.findViewById(R.id.version)
        internal var uraValDl: TextView = view.findViewById(R.id.dollarval)
        internal var uraValUg: TextView = view.findViewById(R.id.ugxval)
        internal var total: TextView = view.findViewById(R.id.total)
    }

}
